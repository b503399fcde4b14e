/*
 * Shows a list of Vanilla items with pull-to-refresh, fetched through
 * CommodityTenStepListViewModel. onCreate wires the adapter and the refresh listener, then
 * observes the view model's refresh and load events before starting an automatic refresh. That
 * refresh calls refreshData, whose result replaces the adapter's list. Load-more results are
 * appended instead.
 */
package com.evdatec.modules.commodity.tenStep

import android.content.Intent
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdatec.R
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.data.bean.Vanilla
import com.evdatec.ext.formatMoneyShow
import com.evdatec.ext.setupActionBar
import com.evdatec.modules.commodity.detail.FoodDetailActivity
import com.evdatec.utils.GlideUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.commodity_ten_step_list_activity.*

class CommodityTenStepListActivity : BaseViewModelActivity<CommodityTenStepListViewModel>(CommodityTenStepListViewModel::class.java) {
    private val mAdapter: BaseQuickAdapter<Vanilla, BaseViewHolder> = object : BaseQuickAdapter<Vanilla, BaseViewHolder>(R.layout.commodity_ten_step_item) {
        override fun convert(helper: BaseViewHolder?, item: Vanilla?) {
            // Rows with a null item or holder are left unbound.
            item ?: return
            helper ?: return
            // Only the first image URL is passed. firstOrNull yields null when the list is missing
            // or empty.
            GlideUtils.display(mRequests, item.image_url?.firstOrNull(), helper.getView<ImageView>(R.id.imageView))
            helper.setText(R.id.titleTextView, item.name)
                    .setText(R.id.contentTextView, item.desc)
                    .setText(R.id.nowMoneyTextView, item.current_price?.toDouble()?.formatMoneyShow())
                    .setText(R.id.originPriceView, item.original_price?.toDouble()?.formatMoneyShow())
                    .setText(R.id.lookNumberTextView, item.look_number)
            // The flags are assigned rather than OR-ed in, so a recycled row ends up with the same
            // strike-through each time.
            helper.getView<TextView>(R.id.originPriceView).paintFlags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG

            helper.itemView.setOnClickListener {
                // The detail screen gets the item's id under the extra "key_content".
                startActivity(Intent(this@CommodityTenStepListActivity, FoodDetailActivity::class.java).putExtra("key_content", item.id))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.commodity_ten_step_list_activity)
        setupActionBar(toolbar) {

        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Every item, including the first, gets a top gap of dp_17.
                outRect.top = resources.getDimensionPixelSize(R.dimen.dp_17)
            }
        })
        recyclerView.adapter = mAdapter
        smartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mViewModel.refreshData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mViewModel.loadData()
            }
        })
        // Load-more is switched off right after its listener is set.
        smartRefreshLayout.setEnableLoadMore(false)

        mViewModel.refreshDataEvent.observe(this, Observer {
            mAdapter.setNewData(it)
            // finishRefresh runs even when a failed refresh posts null, so the spinner still
            // stops.
            smartRefreshLayout.finishRefresh()
        })
        mViewModel.loadDataEvent.observe(this, Observer {
            // A null page means the request failed: nothing is appended, but the load-more state
            // still ends.
            if (it != null) {
                mAdapter.addData(it)
            }
            smartRefreshLayout.finishLoadMore()
        })

        // Both observers are registered before this first fetch starts, so its result is not
        // missed.
        smartRefreshLayout.autoRefresh()
    }
}
