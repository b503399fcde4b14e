/*
 * Shows a live "current/max" character count for an EditText in a separate TextView, warns at the
 * limit and trims longer input back to maxLength.
 */
package com.evdatec.ext

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils

fun EditText.addTextLengthChangedListener(editTextLengthTipView: TextView, maxLength: Int) {
    // Sets the count before any edit, so prefilled text shows correctly.
    editTextLengthTipView.text = "${length()}/$maxLength"
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            editTextLengthTipView.text = "${s?.length}/$maxLength"
            // At exactly maxLength the toast shows but nothing is deleted. With 12 characters and
            // a max of 10, delete cuts back to 10, which reenters afterTextChanged and updates the
            // count to 10/10.
            if ((s?.length ?: 0) >= maxLength) {
                ToastUtils.showShort("最多只能输入 $maxLength 个字")
                s?.delete(maxLength, s.length)
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    })
}
