/*
 * Turns the current selection in the activity's SKU dialog into a one-item Cart list and opens
 * PayActivity with it. A missing or zero quantity stops the flow and posts a prompt instead.
 */
package com.evdatec.modules.commodity.detail

import android.content.Intent
import android.view.View
import com.evdatec.data.bean.Cart
import com.evdatec.ext.formatMoney
import com.evdatec.modules.pay.PayActivity

class BuyClickListener(
    val action: BuyAction
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Both null, meaning no dialog or no number, and 0 count as no quantity; getNumber() is
        // read twice, once for each check.
        if (action.consumer.binder.activity.mSkuDialog?.getNumber() == null || action.consumer.binder.activity.mSkuDialog?.getNumber() == 0) {
            action.consumer.binder.activity.mViewModel.showMessage.postValue("请输入数量")
            return
        }
        val list = ArrayList<Cart>()
        // The price falls back to the product's formatted current_price when no spec is chosen,
        // and the quantity goes through toString().toLong(), defaulting to 0.
        list.add(
                Cart(
                        0,
                        action.consumer.data.id,
                        action.consumer.binder.activity.mSkuDialog?.getSpec()?.id ?: 0,
                        action.consumer.binder.activity.mSkuDialog?.getNumber()?.toString()?.toLong() ?: 0,
                        action.consumer.data.name,
                        action.consumer.binder.activity.mSkuDialog?.getSpec()?.name,
                        action.consumer.data.image_url,
                        action.consumer.binder.activity.mSkuDialog?.getSpec()?.price ?: action.consumer.data.current_price?.formatMoney(),
                        action.consumer.binder.activity.mSkuDialog?.getSpec()?.price,
                        true,
                        action.consumer.data.advanceSale,
                        1,
                        action.consumer.data.stock ?: 0
                )
        )
        // The list goes in under key_content through the Serializable overload of putExtra.
        action.consumer.binder.activity.startActivity(
                Intent(action.consumer.binder.activity, PayActivity::class.java)
                        .putExtra("key_content", list)
        )
    }
}
