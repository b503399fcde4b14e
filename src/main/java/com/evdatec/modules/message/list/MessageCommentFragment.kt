/*
 * Shows comment messages in a paged list with pull-to-refresh and load-more. onActivityCreated
 * gets MessageCommentViewModel, wires the RecyclerView to mAdapter, routes refresh to getData and
 * load-more to loadMore, and observes commentListData. Each posted page either replaces the list
 * or is appended, then ends the matching spinner. The autoRefresh call at the end starts the first
 * load.
 */
package com.evdatec.modules.message.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdatec.R
import com.evdatec.base.BaseFragment
import com.evdatec.data.bean.Comment
import com.evdatec.utils.GlideUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.fragment_message_comment.*

 class  MessageCommentFragment : BaseFragment() {

    // Set in onActivityCreated, before the refresh listeners that call it are installed.
    private lateinit var mViewModel: MessageCommentViewModel

    private val mAdapter = object : BaseQuickAdapter<Comment, BaseViewHolder>(
            R.layout.item_message_comment
    ) {
        override fun convert(helper: BaseViewHolder?, item: Comment?) {
            if (helper != null && item != null) {
                // Only the row at the last adapter position hides its divider; with 5 rows, that
                // is position 4. Both branches set visibility because recycled rows keep the state
                // of their earlier binding.
                if (helper.layoutPosition == itemCount - 1) {
                    helper.getView<View>(R.id.dividerLineView).visibility = View.GONE
                } else {
                    helper.getView<View>(R.id.dividerLineView).visibility = View.VISIBLE
                }

                helper.setText(R.id.nameView, item.nickname)
                helper.setText(R.id.contentView, item.content)
                helper.setText(R.id.timeView, item.time)
                GlideUtils.displayAvatar(mRequests, item.avatar, helper.getView(R.id.headImageView))

                // Rows without an image hide the view; the VISIBLE branch is needed because a
                // recycled row may have been hidden before.
                helper.getView<ImageView>(R.id.imageView).run {
                    if (item.img.isNullOrBlank()) {
                        visibility = View.GONE
                    } else {
                        visibility = View.VISIBLE
                        GlideUtils.display(mRequests, item.img, this)
                    }
                }

                helper.itemView.setOnClickListener {
                }
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? =
            inflater.inflate(R.layout.fragment_message_comment, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mViewModel = ViewModelProviders.of(this).get(MessageCommentViewModel::class.java)

        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        recyclerView.adapter = mAdapter

        smartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mViewModel.loadMore()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                mViewModel.getData()
            }

        })

        // The refresh flag chooses between replacing and appending. A failed load still posts a
        // page with null data, so the spinner is ended either way; on load more, null data adds
        // nothing.
        mViewModel.commentListData.observe(this, Observer { data ->
            if (data.refresh) {
                mAdapter.setNewData(data.data)
                smartRefreshLayout.finishRefresh()
            } else {
                data.data?.run { mAdapter.addData(this) }
                smartRefreshLayout.finishLoadMore()
            }
        })

        // Fires onRefresh, so the first page loads through getData just as a pull would.
        smartRefreshLayout.autoRefresh()
    }
}
