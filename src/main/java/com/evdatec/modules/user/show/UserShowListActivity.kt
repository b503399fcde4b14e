/*
 * Shows a list of Show items in a two-column grid with pull-to-refresh and load-more paging. The
 * SmartRefreshLayout callbacks ask the view model for data, and the results return through two
 * LiveData fields observed in onCreate. Refreshed data replaces the adapter's list, while
 * load-more data is appended. Each observer then ends its own spinner. The first load is started
 * by autoRefresh at the end of onCreate, after both observers are registered.
 */
package com.evdatec.modules.user.show

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdatec.R
import com.evdatec.REQUEST_CODE_SHOW_DETAIL
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.data.bean.Show
import com.evdatec.ext.setupActionBar
import com.evdatec.modules.show.detail.ShowImageDetailActivity
import com.evdatec.modules.show.detail.ShowVideoDetailActivity
import com.evdatec.modules.show.publish.ShowPublishActivity
import com.evdatec.utils.GlideUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

/**
 * 我秀秀列表
 */
class UserShowListActivity : BaseViewModelActivity<UserShowListViewModel>(UserShowListViewModel::class.java) {

    /**
     * Adapter that binds one Show into main_show_item; if either the holder or the item is null,
     * the view is left unbound.
     */
    private val mAdapter = object : BaseQuickAdapter<Show, BaseViewHolder>(R.layout.main_show_item) {
        override fun convert(helper: BaseViewHolder?, item: Show?) {
            if (helper != null && item != null) {
                helper.getView<TextView>(R.id.titleView).text = item.content
                helper.getView<TextView>(R.id.userNameView).text = item.nickname
                // A null fabulous_number sets the text to null, so no count is shown.
                helper.getView<TextView>(R.id.praiseCountView).text = item.fabulous_number?.toString()
                // Only the first content URL is loaded; a null or empty list passes null.
                GlideUtils.display(mRequests, item.content_url?.firstOrNull(), helper.getView(R.id.imageView))
                GlideUtils.displayAvatar(mRequests, item.avatar, helper.getView(R.id.avatarView))
                // Both branches set the flag because item views are recycled; without the GONE
                // branch, an image item reusing a video item's view would keep the flag.
                if (item.isVideoType) {
                    helper.getView<View>(R.id.videoFlagView).visibility = View.VISIBLE
                } else {
                    helper.getView<View>(R.id.videoFlagView).visibility = View.GONE
                }
                // The listener is set on every bind so it captures the current item rather than
                // one bound earlier to this recycled view. The id goes under "key_id", and the
                // detail screen is chosen by the same isVideoType test as the flag.
                helper.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        if (item.isVideoType) {
                            startActivityForResult(Intent(this@UserShowListActivity, ShowVideoDetailActivity::class.java).putExtra("key_id", item.id), REQUEST_CODE_SHOW_DETAIL)
                        } else {
                            startActivityForResult(Intent(this@UserShowListActivity, ShowImageDetailActivity::class.java).putExtra("key_id", item.id), REQUEST_CODE_SHOW_DETAIL)
                        }
                    }
                })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_show_list_activity)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupActionBar(toolbar) {

            // The toolbar's right-hand view opens the publish screen with plain startActivity, so
            // no result comes back from it.
            this@UserShowListActivity.findViewById<TextView>(R.id.toolbarRight).setOnClickListener {
                startActivity(Intent(this@UserShowListActivity, ShowPublishActivity::class.java))
            }
        }

        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // Both callbacks only start the request; the spinners are ended later in the LiveData
            // observers below.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mViewModel.getData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mViewModel.loadMoreShowData()
            }
        })

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Each item gets 10dp on every side, so two neighbouring cells are 20dp apart,
                // while the grid's outer edges get 10dp.
                outRect.left = resources.getDimensionPixelSize(R.dimen.dp_10)
                outRect.top = resources.getDimensionPixelSize(R.dimen.dp_10)
                outRect.right = resources.getDimensionPixelSize(R.dimen.dp_10)
                outRect.bottom = resources.getDimensionPixelSize(R.dimen.dp_10)
            }
        })
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

        mViewModel.refreshShowData.observe(this, Observer {
            mAdapter.setNewData(it)
            // finishRefresh runs whatever value arrives, so the refresh spinner stops even when no
            // list is delivered.
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
        })

        mViewModel.loadMoreShowData.observe(this, Observer {
            // A null page appends nothing, but finishLoadMore still runs so the footer does not
            // stay in its loading state.
            if (it != null) {
                mAdapter.addData(it)
            }
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
        })

        // autoRefresh fires onRefresh and so calls getData; it comes last so that its result
        // reaches observers that are already registered.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }
}
