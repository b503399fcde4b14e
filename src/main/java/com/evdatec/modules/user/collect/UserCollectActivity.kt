/*
 * Shows the user's collected goods in a two-column grid with pull-to-refresh and paging. onCreate
 * wires the SmartRefreshLayout refresh and load-more gestures to the view model's getData and
 * loadMoreCollect. It observes the two LiveData lists, replacing or appending the adapter's rows
 * and stopping the matching spinner. It then starts the first load with autoRefresh. Tapping an
 * item opens FoodDetailActivity with the item's id under "key_content".
 */
package com.evdatec.modules.user.collect

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdatec.R
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.data.bean.Good
import com.evdatec.ext.setupActionBar
import com.evdatec.modules.commodity.detail.FoodDetailActivity
import com.evdatec.utils.GlideUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import android.content.Intent

class UserCollectActivity : BaseViewModelActivity<UserCollectViewModel>(UserCollectViewModel::class.java) {

    /**
     * One adapter per activity binds each Good to a commodity_item row; the observers below feed
     * it its data.
     */
    private val mAdapter =
        object : BaseQuickAdapter<Good, BaseViewHolder>(R.layout.commodity_item) {
            override fun convert(helper: BaseViewHolder?, item: Good?) {
                // A null holder or item leaves the row unbound instead of failing.
                if (helper == null || item == null)
                    return
                // Shows only the first image; a null or empty image_url passes a null url.
                GlideUtils.display(
                    mRequests,
                    item.image_url?.firstOrNull(),
                    helper.getView(R.id.imageView)
                )
                helper.setText(R.id.IDtextView, item.name)
                    .setText(R.id.priceTextView, item.current_price_show())
                    .setText(R.id.browseCountTextView, item.look_number)
                // The listener is set again on every bind, so a recycled row opens the item it
                // currently shows, not one it showed earlier.
                helper.itemView.setOnClickListener {
                    startActivity(
                        Intent(
                            this@UserCollectActivity,
                            FoodDetailActivity::class.java
                        ).putExtra("key_content", item.id)
                    )
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_collect_activity)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupActionBar(toolbar) {}
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    mViewModel.loadMoreCollect()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    mViewModel.getData()
                }
            })
        mViewModel.refreshCollectData.observe(this, object : Observer<List<Good>?> {
            override fun onChanged(list: List<Good>?) {
                // setNewData replaces every row, so a refresh drops the pages appended by earlier
                // load-mores.
                mAdapter.setNewData(list)
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            }
        })
        mViewModel.loadMoreCollectData.observe(this, object : Observer<List<Good>?> {
            override fun onChanged(list: List<Good>?) {
                // A null list from a failed page appends nothing, but the load-more spinner below
                // still finishes.
                list?.apply(mAdapter::addData)
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                // an empty page means there is nothing more to load
                list?.apply {
                    if (isEmpty()) {
                        // The footer is set on each empty page that arrives.
                        mAdapter.setFooterView(
                            layoutInflater.inflate(
                                R.layout.layout_footer_nomore,
                                null,
                                false
                            )
                        )
                    }
                }
            }
        })
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            // Span count 2 lays the items out in two columns.
            layoutManager = GridLayoutManager(this@UserCollectActivity, 2)
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Each item gets dp_10 on all four sides, so neighbours are separated by twice
                    // that. With dp_10 at 10px, two columns sit 20px apart but only 10px from the
                    // screen edge.
                    outRect.left = this@UserCollectActivity.resources.getDimensionPixelSize(R.dimen.dp_10)
                    outRect.top = this@UserCollectActivity.resources.getDimensionPixelSize(R.dimen.dp_10)
                    outRect.right = this@UserCollectActivity.resources.getDimensionPixelSize(R.dimen.dp_10)
                    outRect.bottom = this@UserCollectActivity.resources.getDimensionPixelSize(R.dimen.dp_10)
                }
            })
            adapter = mAdapter
        }
        // autoRefresh fires onRefresh and so getData for page 1. It runs last, after the listener,
        // observers and adapter are in place.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }
}
