/*
 * Centered, content-sized dialog over the dialog_message layout, with setters for message and
 * detail text and one shared listener for its cancel and confirm buttons.
 */
package com.evdatec.modules.main

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evdatec.R

class UpdateDiaolg : Dialog {
    constructor(context: Context) : this(context, 0) {}

    @SuppressLint("ResourceType")
    constructor(context: Context, themeResId: Int) : super(context) {
        setContentView(R.layout.dialog_message)
        window?.let { it.setGravity(Gravity.CENTER) }
        window?.let { it.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) }
    }

    /**
     * Both buttons get the same listener, so callers tell them apart by view id.
     */
    fun setOnclickListener(listener: View.OnClickListener) {
        findViewById<TextView>(R.id.tv_message_cancel).setOnClickListener(listener)
        findViewById<TextView>(R.id.tv_message_confirm).setOnClickListener(listener)
    }

    fun setMessage(text: String) {
        findViewById<TextView>(R.id.tv_message_message).text = text
    }

    fun setDetail(text: String) {
        // Windows line endings become plain newlines, so "a\r\nb" shows as two lines.
        findViewById<TextView>(R.id.tv_detail).text = text.replace("\r\n","\n")
    }
}
