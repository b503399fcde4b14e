/*
 * Shows one paged list of orders for the type passed to newInstance. The type is read into mType
 * before the list is wired up, and the adapter reads it on every bind. Pull-to-refresh asks the
 * ViewModel for page 1, and load-more asks it for the next page. Each PageData the ViewModel posts
 * carries a refresh flag, which decides whether the list is replaced or appended to and which
 * spinner is stopped.
 */
package com.evdatec.modules.order.activity

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evdatec.R
import com.evdatec.base.BaseFragment
import com.evdatec.data.bean.OrderList
import com.evdatec.data.bean.PageData
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class OrderListFragment : BaseFragment() {

    private lateinit var mViewModel: OrderListViewModel

    /**
     * Stays 0 when the fragment has no arguments.
     */
    var mType = 0

    /**
     * Passing this here is fine because the adapter reads the fragment's fields only when it
     * binds, which happens after onActivityCreated.
     */
    private val mAdapter = OrderListAdapter(this, R.layout.order_list_fragment_item)

    companion object {
        fun newInstance(type: Int): OrderListFragment {
            val fragment = OrderListFragment()
            val bundle = Bundle()
            // This key must match the getInt call in onActivityCreated.
            bundle.putInt("key_content", type)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.order_list_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mViewModel = ViewModelProviders.of(this).get(OrderListViewModel::class.java)

        // mType is set before any request or bind, so both use this tab's type.
        arguments?.let {
            mType = it.getInt("key_content")
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mActivity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Puts a 10dp gap above every item, the first one included.
                outRect.top = resources.getDimensionPixelOffset(R.dimen.dp_10)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mViewModel.loadMore(mType)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                mViewModel.getData(mType)
            }

        })

        // Using viewLifecycleOwner drops this observer when the view is destroyed.
        mViewModel.orderData.observe(viewLifecycleOwner, Observer<PageData<OrderList>> {
            // A refresh page replaces the whole list. A load-more page is appended only when its
            // data is non-null. Either way the matching finish call stops the spinner, which is
            // why the ViewModel also posts a page with null data when a call fails.
            if (it.refresh) {
                mAdapter.setNewData(it.data)
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            } else {
                it.data?.let {
                    mAdapter.addData(it)
                }
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            }
        })

        // Shows the refresh animation and starts a refresh through the onRefresh listener above.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    override fun onResume() {
        super.onResume()
        // Reloads page 1 and resets paging each time the screen comes back into view, for example
        // after returning from the detail or comment screen.
        mViewModel.getData(mType)
    }

}
