package com.evdatec.modules.commodity.detail

import android.content.DialogInterface
import com.blankj.utilcode.util.KeyboardUtils

class BuyDismissListener(
    val action: BuyAction
) : DialogInterface.OnDismissListener {
    /**
     * Unregisters the activity's soft-input listener once the dialog closes.
     */
    override fun onDismiss(dialog: DialogInterface) {
        KeyboardUtils.unregisterSoftInputChangedListener(action.consumer.binder.activity.window)
        // This listener took the dialog fragment's own place, so the fragment is told as well.
        action.consumer.binder.activity.mSkuDialog?.onDismiss(dialog)
    }
}
