package com.evdatec.modules.commodity.detail

import android.content.DialogInterface
import com.blankj.utilcode.util.KeyboardUtils

class SkuDismissListener(
    val action: SkuRequestAction
) : DialogInterface.OnDismissListener {
    /**
     * Undoes the soft-input registration made when the SKU dialog opened.
     */
    override fun onDismiss(di: DialogInterface) {
        KeyboardUtils.unregisterSoftInputChangedListener(action.consumer.binder.activity)
    }
}
