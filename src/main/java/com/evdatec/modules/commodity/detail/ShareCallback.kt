/*
 * Runs the share the user picked in ShareDialog through the activity, then closes the dialog.
 */
package com.evdatec.modules.commodity.detail

import com.evdatec.dialog.ShareDialog

class ShareCallback(
    private val dialog: ShareDialog,
    private val listener: ShareClickListener
) : ShareDialog.Callback {
    override fun callback(type: Int) {
        listener.binder.activity.share(type, listener.data)
        dialog.dismiss()
    }
}
