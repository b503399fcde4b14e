/*
 * Binds each OrderList to one row of the order list: it sets the time, the total and the status
 * text, and fills the goods area with one freshly inflated goods view. Tapping the row opens the
 * order detail screen. The operation area shows a single comment chip only when the fragment's
 * mType is 5. Binding reads the fragment's layoutInflater, mRequests, mActivity and mType on every
 * call, so it relies on the fragment being attached and on mType having been set before the first
 * bind.
 */
package com.evdatec.modules.order.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdatec.R
import com.evdatec.data.bean.OrderList
import com.evdatec.ext.formatMoneyShow
import com.evdatec.ext.setOrderStatusText
import com.evdatec.utils.GlideUtils
import com.google.android.material.chip.Chip

class OrderListAdapter(private val fragment: OrderListFragment, layoutID: Int) : BaseQuickAdapter<OrderList, BaseViewHolder>(layoutID) {

    override fun convert(helper: BaseViewHolder?, item: OrderList?) {
        helper?.let { holder ->
            item?.run {
                holder.setText(R.id.timeView, time)
                        .setText(R.id.totalView, "¥${item.total}")

                holder.getView<LinearLayout>(R.id.goodsView).run {
                    // Rows are recycled, so clearing first keeps a reused row from also holding
                    // the goods view of the order it showed before.
                    removeAllViews()
                    val goodLayout = fragment.layoutInflater.inflate(R.layout.order_good, null, false)
                    goodLayout.findViewById<TextView>(R.id.nameView).text = item.goods?.name
                    // Only the exact string "1" reveals the label. Because the goods layout is
                    // inflated again on every bind, other orders keep the layout's own default
                    // visibility.
                    if (item.goods?.advanceSale == "1") {
                        goodLayout.findViewById<TextView>(R.id.TextView_status).visibility = View.VISIBLE
                    }
                    // For example, number 2 and g_type "L" give "数量：2   规格：L". A null value prints
                    // as "null" through the string template.
                    goodLayout.findViewById<TextView>(R.id.specView).text = "数量：${item.goods?.number}   规格：${item.goods?.g_type}"
                    goodLayout.findViewById<TextView>(R.id.priceView).text = item.goods?.price?.formatMoneyShow()
                    GlideUtils.display(fragment.mRequests, item.goods?.image_url?.get(0), goodLayout.findViewById<ImageView>(R.id.imageView))
                    addView(goodLayout)
                }

                // A missing status is passed on as "0".
                holder.getView<TextView>(R.id.statusView).setOrderStatusText(item.order_status ?: "0")

                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Here id is the bound OrderList's own id, reached through the run
                        // receiver, and it is sent under "key_id".
                        fragment.startActivity(Intent(fragment.mActivity, OrderDetailActivity::class.java).putExtra("key_id", id))
                    }
                })

                holder.getView<LinearLayout>(R.id.operationView).run {
                    removeAllViews()
                    // Type 5 gets a single "评价" chip that opens the comment screen for this order.
                    // Every other type hides the whole operation row, and the removeAllViews above
                    // keeps recycled rows from piling up chips.
                    if (fragment.mType == 5) {
                        val operationView = fragment.layoutInflater.inflate(R.layout.order_detail_operation_chip_red, null, false)
                        operationView.findViewById<Chip>(R.id.chipView).text = "评价"
                        operationView.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                fragment.startActivity(Intent(fragment.mActivity, OrderCommentActivity::class.java).putExtra("key_id", item.id))
                            }
                        })
                        addView(operationView)
                        visibility = View.VISIBLE
                    } else {
                        visibility = View.GONE
                    }
                }

            }
        }
    }
}
