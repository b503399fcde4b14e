/*
 * Shows the user's silver total and a paged list of silver records backed by the view model.
 * getData loads page 1 into refreshSilverData, whose observer rebuilds the list and ends the
 * pull-to-refresh. Each load-more gesture calls loadMoreSilver, whose page arrives on
 * loadMoreSilverData and is appended below the existing rows. Both observers overwrite the total
 * with the value from the latest page.
 */
package com.evdatec.modules.user.silver

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.evdatec.R
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.data.bean.SilverItem
import com.evdatec.ext.setupActionBar
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class UserSilverActivity : BaseViewModelActivity<UserSilverViewModel>(UserSilverViewModel::class.java) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.user_silver_activity)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupActionBar(toolbar) {}

        mViewModel.refreshSilverData.observe(this) {
            it?.let { silver ->
                findViewById<TextView>(R.id.silverTotalView).text = silver.money?.toString()

                // A refresh replaces the whole list, so the old rows are removed before page 1 is
                // added.
                findViewById<LinearLayout>(R.id.silverListContainerView).removeAllViews()
                addSilverItemView(silver.log)
            }

            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
        }

        mViewModel.loadMoreSilverData.observe(this) {
            it?.let { silver ->
                findViewById<TextView>(R.id.silverTotalView).text = silver.money?.toString()

                addSilverItemView(silver.log)

                // An empty page from load-more marks the end of the records and shows the tip, and
                // a later non-empty page hides it again.
                if (silver.log?.isEmpty() == true) {
                    findViewById<TextView>(R.id.lastItemTipView).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.lastItemTipView).visibility = View.GONE
                }

                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            }
        }

        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            mViewModel.loadMoreSilver()
        }

        mViewModel.getData()
    }

    /**
     * Inflates one row per record and appends it to the container in list order. A null list adds
     * nothing, while a null record still adds a row whose fields are empty.
     */
    private fun addSilverItemView(data: List<SilverItem?>?) {
        data?.forEach {
            val itemView = layoutInflater.inflate(R.layout.user_silver_activity_item, null, false)
            itemView.findViewById<TextView>(R.id.titleView).text = it?.content
            itemView.findViewById<TextView>(R.id.timeView).text = it?.time
            itemView.findViewById<TextView>(R.id.valueView).text = it?.showNumber()

            findViewById<LinearLayout>(R.id.silverListContainerView).addView(itemView)
        }
    }
}
