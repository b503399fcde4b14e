/*
 * Lists the user's coupons of one type so one can be picked, and hands the pick back to the host
 * activity. newInstance stores the type and an optional preselected coupon in the arguments.
 * onActivityCreated reads them, sets up the list with the adapter, observes the view model's
 * couponData and then asks it to load that type. Each loaded list is marked so the preselected
 * coupon starts checked. Clicks in the adapter keep mSelectedCoupon, mSelectedIndex and the
 * checked flags in step, and selectCoupon returns the current pick and closes the activity.
 */
package com.evdatec.modules.user.coupon

import android.content.Intent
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
import com.evdatec.R
import com.evdatec.RESULT_CODE_COUPON
import com.evdatec.base.BaseFragment
import com.evdatec.data.bean.Coupon
import com.evdatec.ext.formatMoneyShow

class UserSelectCouponListFragment : BaseFragment() {

    private lateinit var mViewModel: UserCouponListViewModel
    var mType: Int = 0
    var mSelectedCoupon: Coupon? = null
    /**
     * Adapter position of the checked row. It starts at 0, so with nothing checked the first click
     * clears row 0's flag before checking its own row.
     */
    var mSelectedIndex = 0

    companion object {

        fun newInstance(type: Int, coupon: Coupon? = null): UserSelectCouponListFragment {
            val fragment = UserSelectCouponListFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            // The coupon may be null, and it is then read back as null, so no row starts checked.
            bundle.putParcelable("coupon", coupon)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.user_coupon_list_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mViewModel = ViewModelProviders.of(this).get(UserCouponListViewModel::class.java)
        // List setup and loading happen only when arguments exist, so a fragment built without
        // newInstance shows nothing.
        arguments?.let { argument ->
            mType = argument.getInt("type")
            mSelectedCoupon = argument.getParcelable("coupon")

            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mActivity)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Every row, the first included, gets a 10dp gap above it and no other offset.
                    outRect.top = resources.getDimensionPixelOffset(R.dimen.dp_10)
                }
            })
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

            // Only lists whose first value equals this fragment's type are used; lists for other
            // types are ignored.
            mViewModel.couponData.observe(this, Observer { pair ->
                if (pair.first == mType) {
                    //标记当前已选中的优惠券
                    pair.second?.forEachIndexed { index, coupon ->
                        if (coupon?.id == mSelectedCoupon?.id) {
                            // Example: if the preselected id is 7 and the ids are 3, 7, 9, row 1
                            // is checked, mSelectedIndex becomes 1 and the other rows are cleared.
                            coupon?.checked = true
                            mSelectedIndex = index
                        } else {
                            coupon?.checked = false
                        }
                    }
                    // The checked flags set above are what convert shows through checkView's
                    // selected state.
                    mAdapter.setNewData(pair.second)
                }
            })
            mViewModel.getData(mType)
        }
    }

    private val mAdapter = object : BaseQuickAdapter<Coupon, BaseViewHolder>(R.layout.user_coupon_list_fragment_item) {
        // Binds one row: font size, amount, validity, condition text, markers for the fragment's
        // type, and the check toggle.
        override fun convert(helper: BaseViewHolder?, item: Coupon?) {
            if (helper != null && item != null) {
                // Larger amounts get a smaller font so the value fits. Above 1000 it is 33sp,
                // above 100 up to 1000 it is 43sp, and at 100 or less the layout's own size
                // applies.
                if (item.worth > 1000) {
                    helper.getView<TextView>(R.id.worthTextView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 33F)
                } else if (item.worth > 100) {
                    helper.getView<TextView>(R.id.worthTextView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 43F)
                }
                helper.setText(R.id.worthTextView, item.worth.formatMoneyShow())
                    .setText(R.id.validityView, "有效期${item.begin_time}-${item.end_time}")
                val conditionView = helper.getView<TextView>(R.id.conditionView)
                // Type 1 shows the no-threshold label. Any other type shows the threshold amount
                // and the discount worth.
                when (item.type) {
                    1 -> conditionView.text = "无门槛券"
                    else -> conditionView.text = "满${item.amount.formatMoneyShow()}元立减${item.worth.formatMoneyShow()}元"
                }
                // Only type 0 shows checkView. Types 1 and 2 show the used or failed marker and
                // leave checkView as it was, and other types change no markers.
                when (mType) {
                    0 -> {
                        helper.getView<View>(R.id.gotoUseView).visibility = View.GONE
                        helper.getView<View>(R.id.usedView).visibility = View.GONE
                        helper.getView<View>(R.id.failureView).visibility = View.GONE
                        helper.getView<View>(R.id.checkView).visibility = View.VISIBLE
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
                with(helper.getView<View>(R.id.checkView)) {
                    isSelected = item.checked
                    setOnClickListener {
                        //再次点击已选中的优惠券则取消选择
                        if (mSelectedCoupon?.id == item.id) {
                            mSelectedCoupon = null
                            data[mSelectedIndex].checked = false
                            notifyItemChanged(mSelectedIndex)
                        }else{
                            // Example: if row 1 is checked and row 3 is tapped, row 1 is cleared
                            // and redrawn, row 3 is checked and redrawn, and then the index
                            // becomes 3. The old index must be used before it is overwritten.
                            data[mSelectedIndex].checked = false
                            item.checked = true
                            mSelectedCoupon = item
                            notifyItemChanged(mSelectedIndex)
                            notifyItemChanged(helper.layoutPosition)
                            mSelectedIndex = helper.layoutPosition
                        }
                    }
                }
            }
        }
    }

    fun selectCoupon() {
        // The extra is null when the user cleared the selection.
        mActivity.setResult(RESULT_CODE_COUPON, Intent().putExtra("key_content", mSelectedCoupon))
        mActivity.finish()
    }
}
