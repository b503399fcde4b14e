/*
 * A centered, wrap-content dialog shows the protocol layout on a transparent window; callers set
 * its message text and one click listener shared by its three buttons.
 */
package com.evdatec.modules

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evdatec.R

class ProtocolDiaolg: Dialog {
    constructor(context: Context):this(context, 0)
    constructor(context: Context, themeResId: Int):super(context) {
        // The content view must be set first, because the finder calls in the methods below need
        // its inflated views.
        setContentView(R.layout.dialog_protocol)
        window?.setGravity(Gravity.CENTER)
        window?.setBackgroundDrawableResource(R.color.transparent)
        window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * The same listener serves the privacy-policy link, cancel and confirm, so it must tell them
     * apart by view id.
     */
    fun setOnclickListener(listener: View.OnClickListener){
        val tvPrivacyPolicy = findViewById<TextView>(R.id.tv_message_PrivacyPolicy)
        tvPrivacyPolicy.setOnClickListener(listener)
        val cancel = findViewById<TextView>(R.id.tv_message_cancel)
        cancel.setOnClickListener(listener)
        val confirm = findViewById<TextView>(R.id.tv_message_confirm)
        confirm.setOnClickListener(listener)
    }

    fun setMessage(text: String){
        val tvMesage = findViewById<TextView>(R.id.tv_message_message)
        tvMesage.setText(text)
    }
}
