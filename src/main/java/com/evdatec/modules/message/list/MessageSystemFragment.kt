/*
 * Shows a paged list of system messages in a RecyclerView inside a pull-to-refresh and load-more
 * layout. The view model is created in onActivityCreated, and the layout's refresh and load-more
 * gestures call its getData and loadMore. Results come back through messageData, whose refresh
 * flag decides whether the adapter's list is replaced or appended to, and which spinner is
 * stopped. The listener and observer are set up before autoRefresh starts the first load.
 */
package com.evdatec.modules.message.list

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdatec.R
import com.evdatec.base.BaseFragment
import com.evdatec.data.bean.Message
import com.evdatec.data.bean.PageData
import com.evdatec.modules.message.detail.MessageDetailActivity
import com.evdatec.utils.GlideUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.fragment_message_system.*

class MessageSystemFragment : BaseFragment() {

    private val mAdapter = object : BaseQuickAdapter<Message, BaseViewHolder>(R.layout.item_message_system) {
        override fun convert(helper: BaseViewHolder?, item: Message?) {
            // A row whose holder or item is null is left unbound.
            if (helper != null && item != null) {
                helper.setText(R.id.bot_remindTV, item.title)
                    .setText(R.id.bot_date_value, item.push_time)

                val url = item.image_url
                val imageView = helper.getView<ImageView>(R.id.imageView)
                GlideUtils.display(mRequests, url, imageView)

                // The listener is set again on every bind. A recycled row therefore opens the
                // message it now shows, not the one it held before.
                helper.itemView.setOnClickListener {
                    MessageDetailActivity.start(mActivity, item)
                }
            }
        }
    }

    private lateinit var mViewModel: MessageSystemViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_message_system, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model is scoped to this fragment, so a paging position kept in it is shared by
        // all later refreshes and loads.
        mViewModel = ViewModelProviders.of(this).get(MessageSystemViewModel::class.java)

        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        recyclerView.adapter = mAdapter
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Extra bottom spacing below the last item only
                if (parent.getChildAdapterPosition(view) == mAdapter.data.lastIndex) {
                    // With 10 items, only the view at position 9 gets the extra offset. An empty
                    // list has lastIndex -1, which no position matches.
                    outRect.bottom = resources.getDimensionPixelSize(R.dimen.dp_18)
                }
            }
        })

        smartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mViewModel.loadMore()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                mViewModel.getData()
            }
        })

        // The fragment is the lifecycle owner, so pages are delivered only while it is active.
        mViewModel.messageData.observe(this, Observer {
            if (it.refresh) {
                // A refresh replaces the whole list with page 1.
                mAdapter.setNewData(it.data)
                smartRefreshLayout.finishRefresh()
            } else {
                // A failed page carries null data, so nothing is appended and only the load-more
                // spinner is stopped.
                it.data?.let { list ->
                    mAdapter.addData(list)
                }
                smartRefreshLayout.finishLoadMore()
            }
        })

        // Starts the refresh animation and calls onRefresh, which calls getData to fetch the first
        // page.
        smartRefreshLayout.autoRefresh()
    }
}
