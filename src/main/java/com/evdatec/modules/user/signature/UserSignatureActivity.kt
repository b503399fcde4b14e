/*
 * Lets the user type a short text of at most EDIT_COUNT characters, shows a live "n/EDIT_COUNT"
 * counter, and hands the text back to the calling screen. The right toolbar button returns the
 * text as result RESULT_CODE_SLOGAN under the extra "key_content". The left button closes the
 * screen without setting a result. Overlong input is cut back inside the text watcher rather than
 * blocked as it is typed.
 */
package com.evdatec.modules.user.signature

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.blankj.utilcode.util.ToastUtils
import com.evdatec.R
import com.evdatec.RESULT_CODE_SLOGAN
import com.evdatec.base.BaseActivity
import com.evdatec.ext.setupActionBar

class UserSignatureActivity : BaseActivity() {

    private val EDIT_COUNT = 20

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.user_signature_activity)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupActionBar(toolbar) {}

        findViewById<TextView>(R.id.toolbarLeft).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.toolbarRight).setOnClickListener {
            setResult(RESULT_CODE_SLOGAN, Intent().putExtra("key_content", findViewById<EditText>(R.id.editText).text.toString()))
            finish()
        }

        findViewById<TextView>(R.id.editCountView).text = "0/$EDIT_COUNT"

        findViewById<EditText>(R.id.editText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // When the 21st character is typed, everything from index 20 on is deleted. That
                // edit fires afterTextChanged again with length 20, and its else branch then sets
                // the counter to "20/20".
                if (s != null && s.length > EDIT_COUNT) {
                    ToastUtils.showShort("最多只能输入${EDIT_COUNT}个字符")
                    s.delete(EDIT_COUNT, s.length)
                } else {
                    val editCountView = findViewById<TextView>(R.id.editCountView)
                    editCountView.text = "${s?.length}/${EDIT_COUNT}"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }
}
