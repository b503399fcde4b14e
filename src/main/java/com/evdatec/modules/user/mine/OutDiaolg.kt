/*
 * Shows the dialog_out layout as a centered, content-sized dialog and lets a caller react to taps
 * on its confirm area.
 */
package com.evdatec.modules.user.mine

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.evdatec.R

class OutDiaolg : Dialog {

    constructor(context: Context) : this(context, 0)

    constructor(context: Context, themeResId: Int) : super(context) {
        setContentView(R.layout.dialog_out)
        window?.setGravity(Gravity.CENTER)
        window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Works only after construction, since the constructor has already inflated the layout that
     * holds the confirm view.
     */
    fun setOnclickListener(listener: View.OnClickListener) {
        findViewById<LinearLayout>(R.id.LinearLayout_confirm).setOnClickListener(listener)
    }
}
