/*
 * Lets the user type a remark of at most 50 characters and returns it to the calling activity. A
 * TextWatcher cuts off text beyond the limit and keeps the counter label up to date. The right
 * toolbar button sends the text back, and the left one closes the screen with no result.
 */
package com.evdatec.modules.pay

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.evdatec.R
import com.evdatec.base.BaseActivity
import com.evdatec.ext.setupActionBar

class PayRemarksActivity : BaseActivity() {
    private val EDIT_COUNT = 50
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pay_remarks_activity)
        setupActionBar(findViewById(R.id.toolbar)) {}
        // Finishing without setResult leaves the caller with RESULT_CANCELED and no text.
        findViewById<TextView>(R.id.toolbarLeft).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbarRight).setOnClickListener {
            // The caller reads the remark from the "key_content" extra.
            setResult(RESULT_OK, Intent().putExtra("key_content", findViewById<EditText>(R.id.editText).text.toString()))
            finish()
        }
        findViewById<TextView>(R.id.editCountView).text = "0/$EDIT_COUNT"
        findViewById<EditText>(R.id.editText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    if (s.length > EDIT_COUNT) {
                        ToastUtils.showShort("最多只能输入${EDIT_COUNT}个字符");
                        // Deleting the extra text fires afterTextChanged again, now at exactly 50
                        // characters, and that second call updates the counter. This is why the
                        // method returns here. For example, pasting 60 characters shows the toast,
                        // deletes positions 50 to 60, and the counter then reads "50/50".
                        s.delete(EDIT_COUNT, s.length);
                        return;
                    }
                }
                findViewById<TextView>(R.id.editCountView).text = "${s?.length}/${EDIT_COUNT}"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }
}
