/*
 * Confirms the SKU dialog by adding the chosen spec and quantity to the cart through the view
 * model. It posts a prompt instead when the quantity is missing or zero.
 */
package com.evdatec.modules.commodity.detail

import android.view.View

class SkuSureClickListener(
    val owner: SkuRequestAction
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (owner.consumer.binder.activity.mSkuDialog?.getNumber() == null || owner.consumer.binder.activity.mSkuDialog?.getNumber() == 0) {
            owner.consumer.binder.activity.mViewModel.showMessage.postValue("请输入数量")
            return
        }
        // A missing spec is sent as an empty id string.
        owner.consumer.binder.activity.mViewModel.addCart(
                owner.consumer.binder.activity.mId.toString(),
                owner.consumer.binder.activity.mSkuDialog?.getSpec()?.id?.toString() ?: "",
                owner.consumer.binder.activity.mSkuDialog?.getNumber().toString()
        )
    }
}
