/*
 * Builds and shows a fresh SkuDialog for the product's formats when CommonUtils.requestUser
 * invokes it with two users, both of which it ignores.
 */
package com.evdatec.modules.commodity.detail

import android.os.Bundle
import com.blankj.utilcode.util.KeyboardUtils
import com.evdatec.data.bean.User
import com.evdatec.dialog.SkuDialog

/**
 * Sku 请求回调
 */
class SkuRequestAction(val consumer: LoginRequiredConsumer<*>) : (User, User) -> Unit {
    override fun invoke(currentUser: User, user: User) {
        consumer.binder.activity.mSkuDialog = SkuDialog()
        consumer.binder.activity.mSkuDialog?.setSureButtonOnClickListener(SkuSureClickListener(this))

        val bundle = Bundle()
        bundle.putParcelableArrayList(
                "key_content",
                consumer.data.format
        )
        consumer.binder.activity.mSkuDialog?.arguments = bundle
        // showNow runs the transaction at once, so the dialog is in place when its dismiss
        // listener is replaced below; SkuDismissListener later removes the keyboard listener
        // registered here.
        consumer.binder.activity.mSkuDialog?.showNow(consumer.binder.activity.supportFragmentManager, "")
        KeyboardUtils.registerSoftInputChangedListener(consumer.binder.activity, consumer.binder.activity.mOnSoftInputChangedListener)
        consumer.binder.activity.mSkuDialog?.dialog?.setOnDismissListener(SkuDismissListener(this))
    }
}
