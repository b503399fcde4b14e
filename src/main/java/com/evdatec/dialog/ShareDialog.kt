/*
 * Full-width dialog at the bottom of the screen with two share choices. A tap reports TYPE_WX or
 * TYPE_PYQ through the registered Callback. The dialog does not close itself on a tap, and with no
 * callback set a tap does nothing.
 */
package com.evdatec.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.evdatec.R

class ShareDialog(context: Context) : Dialog(context, R.style.AppTheme_Dialog) {

    companion object {
        /**
         * Codes passed to Callback.callback: 1 for the share_wx view, 2 for the share_pyq view.
         */
        val TYPE_WX = 1
        val TYPE_PYQ = 2
    }

    private var mCallbackListener: Callback? = null

    interface Callback {
        fun callback(type: Int)
    }

    init {
        setContentView(R.layout.share_dialog)

        window?.apply {
            setGravity(Gravity.BOTTOM)
            // Width is the full screen width in pixels and height wraps the content. This runs
            // after setContentView, on the dialog's window.
            setLayout(ScreenUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        findViewById<TextView>(R.id.share_wx).setOnClickListener {
            mCallbackListener?.callback(TYPE_WX)
        }

        findViewById<TextView>(R.id.share_pyq).setOnClickListener {
            mCallbackListener?.callback(TYPE_PYQ)
        }
    }

    fun setCallbackListener(l: Callback) {
        mCallbackListener = l
    }
}
