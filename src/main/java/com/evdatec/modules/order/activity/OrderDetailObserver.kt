/*
 * Renders an OrderDetail emitted by OrderDetailActivity's view model into that activity's views.
 * Each emission clears and rebuilds the action buttons and the goods list, then fills the address,
 * delivery, payment and price rows. The order status decides which buttons appear. Each button
 * calls back into the activity's view model or starts another screen. It also copies the order
 * number and pay type back into the activity, where the pay flow reads them.
 */
package com.evdatec.modules.order.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.IntentUtils
import com.evdatec.R
import com.evdatec.data.bean.OrderDetail
import com.evdatec.dialog.BaseDialog
import com.evdatec.ext.formatMoneyShow
import com.evdatec.modules.commodity.detail.FoodDetailActivity
import com.evdatec.utils.GlideUtils
import com.google.android.material.chip.Chip
import com.makeramen.roundedimageview.RoundedImageView

internal class OrderDetailObserver(private val activity: OrderDetailActivity) : Observer<OrderDetail?> {
    /**
     * A null detail leaves every view as it was.
     */
    override fun onChanged(orderDetail: OrderDetail?): Unit {
        orderDetail?.let { detail ->
            activity.findViewById<LinearLayout>(R.id.operationContainerView).removeAllViews()
            when (detail.order_status) {
                "0" -> {
                    activity.findViewById<TextView>(R.id.statusView).text = "待付款"
                    activity.findViewById<LinearLayout>(R.id.operationContainerView).visibility = View.VISIBLE
                    // Cancel asks for confirmation first, and a missing order number is sent as an
                    // empty string. A successful cancel makes the activity reload, which runs this
                    // method again.
                    val chipViewCancel = activity.layoutInflater.inflate(R.layout.order_detail_operation_chip_black, null, false)
                    chipViewCancel.findViewById<Chip>(R.id.chipView).text = "取消订单"
                    chipViewCancel.setOnClickListener {
                        BaseDialog().setContent("确定取消订单吗？")
                                .setSureButtonOnClickListener {
                                    // 确认后取消订单
                                    activity.mViewModel.cancelOrder(detail.order_number ?: "")
                                }.show(activity.supportFragmentManager, "订单详情")
                    }
                    activity.findViewById<LinearLayout>(R.id.operationContainerView).addView(chipViewCancel)

                    // The Space width is in pixels and separates the two chips.
                    val space = Space(activity)
                    space.minimumWidth = 30
                    activity.findViewById<LinearLayout>(R.id.operationContainerView).addView(space)

                    val chipView = activity.layoutInflater.inflate(R.layout.order_detail_operation_chip_red, null, false)
                    chipView.findViewById<Chip>(R.id.chipView).text = "去支付"
                    // orderId and payType are read when the chip is tapped; by then the lines near
                    // the end of this method have set them from this same detail.
                    chipView.setOnClickListener {
                        activity.mViewModel.pay(activity.orderId, activity.payType)
                    }
                    activity.findViewById<LinearLayout>(R.id.operationContainerView).addView(chipView)
                }
                "1" -> {
                    activity.findViewById<TextView>(R.id.statusView).text = "待配送"
                    activity.findViewById<LinearLayout>(R.id.operationContainerView).visibility = View.GONE
                }
                "2" -> {
                    activity.findViewById<TextView>(R.id.statusView).text = "待收货"
                    activity.findViewById<LinearLayout>(R.id.operationContainerView).visibility = View.VISIBLE
                    val chipView = activity.layoutInflater.inflate(R.layout.order_detail_operation_chip_red, null, false)
                    chipView.findViewById<Chip>(R.id.chipView).text = "确认收货"
                    chipView.setOnClickListener {
                        // Confirms receipt using the screen's numeric order id together with the
                        // order number.
                        activity.mViewModel.confirmOrder(activity.mId.toString(), detail.order_number.toString())
                    }
                    activity.findViewById<LinearLayout>(R.id.operationContainerView).addView(chipView)
                }
                "3" -> {
                    activity.findViewById<TextView>(R.id.statusView).text = "已完成"
                    // Only comment_status 0 shows a button, which opens OrderCommentActivity for
                    // the same id; any other value hides the actions.
                    when (detail.comment_status) {
                        0 -> {
                            activity.findViewById<LinearLayout>(R.id.operationContainerView).visibility = View.VISIBLE
                            val chipView = activity.layoutInflater.inflate(R.layout.order_detail_operation_chip_red, null, false)
                            chipView.findViewById<Chip>(R.id.chipView).text = "评价"
                            chipView.setOnClickListener {
                                activity.startActivity(Intent(activity, OrderCommentActivity::class.java).putExtra("key_id", activity.mId))
                            }
                            activity.findViewById<LinearLayout>(R.id.operationContainerView).addView(chipView)
                        }
                        else -> activity.findViewById<LinearLayout>(R.id.operationContainerView).visibility = View.GONE
                    }
                }
                "4" -> {
                    activity.findViewById<TextView>(R.id.statusView).text = "已取消"
                    activity.findViewById<LinearLayout>(R.id.operationContainerView).visibility = View.GONE
                }
            }
            activity.findViewById<TextView>(R.id.nameView).text = detail.name
            activity.findViewById<TextView>(R.id.phoneNumberView).text = detail.phone
            activity.findViewById<TextView>(R.id.addressView).text = detail.address
            // delivery_type 1 shows the tracking row and hides the courier card, and 2 does the
            // reverse; any other value leaves both containers as they were.
            when (detail.delivery_type) {
                1 -> { // 物流快递
                    activity.findViewById<TextView>(R.id.sendNoView).text = detail.courier_id
                    activity.findViewById<ConstraintLayout>(R.id.sendUserContainerView).visibility = View.GONE
                    activity.findViewById<ConstraintLayout>(R.id.sendContainerView).visibility = View.VISIBLE
                }
                2 -> { // 自配送
                    activity.findViewById<TextView>(R.id.deliverymanNameView).text = detail.courier_user?.name
                    // This plain let also runs for a null avatar, so the blank check covers both
                    // null and empty values and hides the image in either case.
                    detail.courier_user?.avatar.let {
                        if (!it.isNullOrBlank()) {
                            GlideUtils.displayAvatar(activity.mRequests, detail.courier_user?.avatar, activity.findViewById(R.id.deliverymanHeadImageView))
                            activity.findViewById<RoundedImageView>(R.id.deliverymanHeadImageView).visibility = View.VISIBLE
                        } else {
                            activity.findViewById<RoundedImageView>(R.id.deliverymanHeadImageView).visibility = View.GONE
                        }
                    }
                    activity.findViewById<ImageView>(R.id.phoneView).setOnClickListener {
                        // Dials the courier's phone, or an empty number when no courier is set.
                        activity.startActivity(IntentUtils.getDialIntent(detail.courier_user?.phone ?: ""))
                    }
                    activity.findViewById<ConstraintLayout>(R.id.sendUserContainerView).visibility = View.VISIBLE
                    activity.findViewById<ConstraintLayout>(R.id.sendContainerView).visibility = View.GONE
                }
            }

            // The goods list is rebuilt from scratch, and null entries are skipped.
            activity.findViewById<LinearLayout>(R.id.goodsContainerView).removeAllViews()
            detail.goods?.forEach { goods ->
                goods?.let { good ->
                    val root = activity.layoutInflater.inflate(R.layout.order_good, null, false)
                    if(good.g_type=="0"){ // 不规格的商品
                        root.findViewById<TextView>(R.id.specView).text = "数量："+good.number
                    }else{
                        // For example, number 2 with g_type "0" shows 数量：2, while a g_type of "大份"
                        // adds 规格：大份 after three spaces.
                        root.findViewById<TextView>(R.id.specView).text = "数量："+good.number +"   规格："+good.g_type
                    }

                    root.findViewById<TextView>(R.id.nameView).text = good.name
                    // Each row is freshly inflated, so the label appears only for advanceSale "1"
                    // and otherwise keeps its layout default.
                    if(good.advanceSale=="1"){// 预售商品显示状态标签
                        root.findViewById<TextView>(R.id.TextView_status).visibility = View.VISIBLE
                    }
                    root.findViewById<TextView>(R.id.priceView).text = good.price?.formatMoneyShow()
                    // Only the first image URL is shown; a null or empty list passes null to
                    // GlideUtils.
                    GlideUtils.display(activity.mRequests, good.image_url?.firstOrNull(), root.findViewById(R.id.imageView))
                    root.setOnClickListener {
                        // Tapping a row opens FoodDetailActivity with g_id under "key_content".
                        activity.startActivity(Intent(activity, FoodDetailActivity::class.java).putExtra("key_content", good.g_id))
                    }
                    activity.findViewById<LinearLayout>(R.id.goodsContainerView).addView(root)
                }
            }
            // Written back for the pay chip and the activity's payType dispatch: pay_type 1
            // becomes "1" for WeChat and 2 becomes "2" for Alipay.
            activity.orderId = detail.order_number.toString()
            activity.payType =  detail.pay_type.toString()

            activity.findViewById<TextView>(R.id.orderNoView).text = detail.order_number
            activity.findViewById<TextView>(R.id.orderTimeView).text = detail.time
            // The pay and delivery labels are set only for the values 1 and 2; any other value
            // keeps the previous text.
            when (detail.pay_type) {
                1 -> {
                    activity.findViewById<TextView>(R.id.payView).text = "微信"
                }
                2 -> {
                    activity.findViewById<TextView>(R.id.payView).text = "支付宝"
                }
            }
            when (detail.delivery_type) {
                1 -> {
                    activity.findViewById<TextView>(R.id.deliveryTypeView).text = "快递"
                }
                2 -> {
                    activity.findViewById<TextView>(R.id.deliveryTypeView).text = "跟到到配送"
                }
            }
            activity.findViewById<TextView>(R.id.deliveryTimeView).text = detail.deliveryTime
            activity.findViewById<TextView>(R.id.remarksView).text = detail.remarks
            // Both amounts go through formatMoneyShow, unlike the freight price below.
            activity.findViewById<TextView>(R.id.lastMoneyView).text = detail.total.formatMoneyShow()
            activity.findViewById<TextView>(R.id.moneyView).text = detail.subtotal.formatMoneyShow()
            // Silver and coupon deductions are shown with a leading minus only when positive; zero
            // or negative values hide their rows.
            if (detail.silver > 0.0) {
                activity.findViewById<TextView>(R.id.silverView).text = "-" + detail.silver.formatMoneyShow()
                activity.findViewById<RelativeLayout>(R.id.silverContainerView).visibility = View.VISIBLE
            } else {
                activity.findViewById<RelativeLayout>(R.id.silverContainerView).visibility = View.GONE
            }

            if (detail.freightPrice > 0.0) {
                // Freight is concatenated raw, so 5.0 shows as ￥5.0; zero or less shows the
                // free-shipping text instead.
                activity.findViewById<TextView>(R.id.freightPriceView).text = "￥" + detail.freightPrice
            } else {
                activity.findViewById<TextView>(R.id.freightPriceView).text = "包邮"
            }

            if (detail.coupon > 0.0) {
                activity.findViewById<TextView>(R.id.couponView).text = "-" + detail.coupon.formatMoneyShow()
                activity.findViewById<RelativeLayout>(R.id.couponContainerView).visibility = View.VISIBLE
            } else {
                activity.findViewById<RelativeLayout>(R.id.couponContainerView).visibility = View.GONE
            }
        }
    }
}
