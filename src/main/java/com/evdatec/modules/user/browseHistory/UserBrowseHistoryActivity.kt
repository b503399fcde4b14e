/*
 * Lists the user's browsed goods in pages, with pull-to-refresh, load-more and a toolbar action
 * that clears the history. The view model posts to three LiveData: a first page that replaces the
 * list, later pages that are appended, and a clear signal that empties it. Tapping a row opens
 * that good's detail screen. Refreshing turns load-more back on after an empty page has turned it
 * off.
 */
package com.evdatec.modules.user.browseHistory

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdatec.R
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.data.bean.BrowseHistory
import com.evdatec.ext.setupActionBar
import com.evdatec.modules.commodity.detail.FoodDetailActivity
import com.evdatec.utils.GlideUtils
import kotlinx.android.synthetic.main.user_browse_history_activity.*

/**
 * 浏览记录
 */
class UserBrowseHistoryActivity :
    BaseViewModelActivity<UserBrowseHistoryViewModel>(UserBrowseHistoryViewModel::class.java) {

    // Each row shows the good's small image, name, price text and browse time.
    private val mAdapter =
        object : BaseQuickAdapter<BrowseHistory, BaseViewHolder>(R.layout.user_browse_history_item) {
            override fun convert(helper: BaseViewHolder?, item: BrowseHistory?) {
                if (helper == null || item == null) return
                GlideUtils.display(mRequests, item.small_image_url, helper.getView(R.id.imageView))
                helper.setText(R.id.nameView, item.name)
                    .setText(R.id.priceView, item.current_price_show())
                    .setText(R.id.timeView, item.time)
                // The listener is set again each time a row is bound, so a reused row opens the
                // good it currently shows.
                helper.itemView.setOnClickListener {
                    startActivity(
                        Intent(this@UserBrowseHistoryActivity, FoodDetailActivity::class.java)
                            .putExtra("key_content", item.id)
                    )
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_browse_history_activity)
        setupActionBar(toolbar) {
            // Clearing happens in the view model; the list empties only when clearDate emits.
            toolbarRight.setOnClickListener { mViewModel.clear() }
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter

        smartRefreshLayout.setOnRefreshListener { mViewModel.getData() }
        smartRefreshLayout.setOnLoadMoreListener { mViewModel.loadMoreBrowseHistory() }
        // Turning load-more back on here undoes the switch-off from an earlier empty page.
        mViewModel.refreshRecordData.observe(this, Observer {
            mAdapter.setNewData(it)
            smartRefreshLayout.finishRefresh()
            smartRefreshLayout.setEnableLoadMore(true)
        })
        mViewModel.loadMoreRecordData.observe(this, Observer {
            // A null page appends nothing but still ends the load-more spinner.
            if (it != null) mAdapter.addData(it)
            smartRefreshLayout.finishLoadMore()
            // An empty page means there is nothing more to load.
            if (it.isNullOrEmpty()) smartRefreshLayout.setEnableLoadMore(false)
        })
        // The view model's value is ignored; any emission empties the list.
        mViewModel.clearDate.observe(this, Observer { mAdapter.setNewData(null) })
        // First load at start, through the same path that a pull-to-refresh uses.
        mViewModel.getData()
    }
}
