/*
 * Opens a new ShareDialog on each tap that can be closed by touching outside it. The user's choice
 * goes through ShareCallback back to this listener's activity and product.
 */
package com.evdatec.modules.commodity.detail

import android.view.View
import com.evdatec.data.bean.GoodDetail
import com.evdatec.dialog.ShareDialog

class ShareClickListener(
    val data: GoodDetail,
    val binder: DetailBinder
) : View.OnClickListener {
    override fun onClick(v: View) {
        ShareDialog(binder.activity).apply {
            setCanceledOnTouchOutside(true)
            setCallbackListener(ShareCallback(this, this@ShareClickListener))

            show()
        }
    }
}
