package com.evdatec.modules.commodity.detail

import android.content.DialogInterface
import com.blankj.utilcode.util.KeyboardUtils

class SkuDismissListener(
    val action: SkuRequestAction
) : DialogInterface.OnDismissListener {
    /**
     * Undoes the soft-input registration made when the SKU dialog opened.
     */
    override fun onDismiss(dialog: DialogInterface) {
        KeyboardUtils.unregisterSoftInputChangedListener(action.consumer.binder.activity.window)
        // This listener took the dialog fragment's own place, so the fragment is told as well.
        action.consumer.binder.activity.mSkuDialog?.onDismiss(dialog)
    }
}
