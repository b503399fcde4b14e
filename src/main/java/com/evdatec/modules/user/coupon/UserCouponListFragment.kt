/*
 * Lists the coupons of one type in a RecyclerView and draws each one as a card. newInstance puts
 * the type into the arguments. onActivityCreated reads it, sets up the list, observes this
 * fragment's own view model and asks it to load that type. Each row shows the worth, the validity
 * period and the condition. The type decides which of three status views is visible, and the
 * go-to-use button posts a ToGoodCar event and closes the host activity.
 */
package com.evdatec.modules.user.coupon

import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdatec.Event
import com.evdatec.R
import com.evdatec.base.BaseFragment
import com.evdatec.data.bean.Coupon
import com.evdatec.ext.formatMoneyShow
import com.evdatec.modules.main.MainViewModel
import com.evdatec.modules.main.ToGoodCar

class UserCouponListFragment : BaseFragment() {

    companion object {
        /**
         * The type is kept in the arguments bundle rather than only in a field, so it comes back
         * when the system recreates the fragment.
         */
        fun newInstance(type: Int): UserCouponListFragment {
            return UserCouponListFragment().apply {
                arguments = Bundle().apply { putInt("type", type) }
            }
        }
    }

    private lateinit var mMainViewModel: MainViewModel
    private lateinit var mViewModel: UserCouponListViewModel
    /**
     * This stays 0 until onActivityCreated reads the argument, and the adapter reads it again on
     * every bind.
     */
    private var mType = 0

    private val mAdapter = object : BaseQuickAdapter<Coupon, BaseViewHolder>(R.layout.user_coupon_list_fragment_item) {
        override fun convert(helper: BaseViewHolder?, item: Coupon?) {
            if (helper != null && item != null) {
                // Large worths get a smaller font to fit: above 1000 uses 33sp, above 100 up to
                // 1000 uses 43sp. Otherwise the text size is not set here.
                if (item.worth > 1000) {
                    helper.getView<TextView>(R.id.worthView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 33f)
                } else if (item.worth > 100) {
                    helper.getView<TextView>(R.id.worthView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 43f)
                }
                helper
                    .setText(R.id.worthView, item.worth.formatMoneyShow())
                    .setText(R.id.validityView, "有效期${item.begin_time}-${item.end_time}")

                val conditionView = helper.getView<TextView>(R.id.conditionView)

                // type 1 is a coupon without a minimum amount
                when (item.type) {
                    1 -> {
                        conditionView.text = "无门槛券"
                    }
                    else -> {
                        // Any type other than 1 shows both the minimum amount and the reduction,
                        // each passed through formatMoneyShow.
                        conditionView.text = "满${item.amount.formatMoneyShow()}元立减${item.worth.formatMoneyShow()}元"
                    }
                }

                // Exactly one status view is shown for types 0, 1 and 2. For any other type the
                // visibilities are not touched, so they stay as the layout or a recycled row left
                // them.
                when (mType) {
                    0 -> {
                        helper.getView<View>(R.id.gotoUseView).visibility = View.VISIBLE
                        helper.getView<View>(R.id.usedView).visibility = View.GONE
                        helper.getView<View>(R.id.failureView).visibility = View.GONE
                    }
                    1 -> {
                        helper.getView<View>(R.id.gotoUseView).visibility = View.GONE
                        helper.getView<View>(R.id.usedView).visibility = View.VISIBLE
                        helper.getView<View>(R.id.failureView).visibility = View.GONE
                    }
                    2 -> {
                        helper.getView<View>(R.id.gotoUseView).visibility = View.GONE
                        helper.getView<View>(R.id.usedView).visibility = View.GONE
                        helper.getView<View>(R.id.failureView).visibility = View.VISIBLE
                    }
                }

                // The listener is attached on every row, but it can only be tapped where the view
                // is visible, which is the type 0 tab.
                helper.getView<View>(R.id.gotoUseView).setOnClickListener {
                    ToGoodCar.instance.postValue(Event(Unit))
                    mActivity.finish()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.user_coupon_list_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProviders.of(this) scopes these to the fragment, so each tab gets its own
        // UserCouponListViewModel and its own couponData.
        mMainViewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        mViewModel = ViewModelProviders.of(this).get(UserCouponListViewModel::class.java)
        // Without arguments nothing below runs: the list gets no adapter and no data is requested.
        arguments?.also {
            mType = it.getInt("type")
            requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
                layoutManager = LinearLayoutManager(mActivity)
                addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                    ) {
                        super.getItemOffsets(outRect, view, parent, state)
                        // Every item, the first included, gets a top gap of dp_10 in pixels. The
                        // other sides stay at zero from the super call.
                        outRect.top = this@UserCouponListFragment.resources.getDimensionPixelOffset(R.dimen.dp_10)
                    }
                })
                adapter = mAdapter
            }
            mViewModel.couponData.observe(this, Observer {
                // The first value of the pair is the type the data was requested for. Results for
                // any other type are ignored, and setNewData replaces the whole list.
                if (it.first == mType) {
                    mAdapter.setNewData(it.second)
                }
            })
            // The load is requested only after the observer is registered, and it runs again each
            // time onActivityCreated runs.
            mViewModel.getData(mType)
        }
    }
}
