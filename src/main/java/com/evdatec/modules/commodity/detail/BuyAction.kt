/*
 * Invoked with two users, it puts a fresh SkuDialog on the detail activity, passes it the goods'
 * specs, and shows it. Its sure button goes to BuyClickListener and its dismissal to
 * BuyDismissListener.
 */
package com.evdatec.modules.commodity.detail

import android.os.Bundle
import com.blankj.utilcode.util.KeyboardUtils
import com.evdatec.data.bean.User
import com.evdatec.dialog.SkuDialog

/**
 * 一键购买回调: the buy-now sibling of SkuRequestAction, whose sure button goes to PayActivity.
 */
class BuyAction(val consumer: LoginRequiredConsumer<*>) : (User, User) -> Unit {
    override fun invoke(currentUser: User, user: User) {
        consumer.binder.activity.mSkuDialog = SkuDialog()
        consumer.binder.activity.mSkuDialog?.setSureButtonOnClickListener(BuyClickListener(this))

        val bundle = Bundle()
        bundle.putParcelableArrayList(
                "key_content",
                consumer.data.format
        )
        consumer.binder.activity.mSkuDialog?.arguments = bundle
        consumer.binder.activity.mSkuDialog?.showNow(consumer.binder.activity.supportFragmentManager, "")
        KeyboardUtils.registerSoftInputChangedListener(consumer.binder.activity, consumer.binder.activity.mOnSoftInputChangedListener)
        // This runs after showNow because the dialog object only exists once the fragment has been
        // shown. Before that, the safe call would skip it.
        consumer.binder.activity.mSkuDialog?.dialog?.setOnDismissListener(BuyDismissListener(this))
    }
}
