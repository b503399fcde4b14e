/*
 * Lets the user edit a title of at most 40 characters and returns it to the caller. It follows the
 * same flow as the content editor: text from "key_content", a live counter, and overflow cut on
 * entry. Messages appear as short toasts, and a non-blank result goes back with RESULT_CODE_TITLE.
 */
package com.evdatec.modules.youAndMe.edit

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.evdatec.R
import com.evdatec.RESULT_CODE_TITLE
import com.evdatec.base.BaseActivity
import com.evdatec.ext.setupActionBar

class YouAndMeEditTitleActivity : BaseActivity() {
    private val EDIT_COUNT = 40

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.you_and_me_edit_title_activity)
        setupActionBar(findViewById(R.id.toolbar)) {}
        findViewById<TextView>(R.id.editCountView).text = "0/$EDIT_COUNT"
        findViewById<EditText>(R.id.editText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Overflow is cut back to 40 characters, and the deletion re-enters this callback,
                // which then updates the label; e.g. typing a 41st character shows a toast and the
                // label reads "40/40".
                if (s?.isNotEmpty() == true && s.length > EDIT_COUNT) {
                    ToastUtils.showShort("最多只能输入${EDIT_COUNT}个字符")
                    s.delete(EDIT_COUNT, s.length)
                } else {
                    findViewById<TextView>(R.id.editCountView).text = "${s?.length}/$EDIT_COUNT"
                }
            }
        })
        // Loaded after the watcher is attached, so an incoming title longer than 40 characters is
        // truncated on arrival and counted.
        intent?.let {
            findViewById<EditText>(R.id.editText).setText(it.getStringExtra("key_content"))
        }
        findViewById<TextView>(R.id.toolbarRight).setOnClickListener {
            val content = findViewById<EditText>(R.id.editText).text.toString()
            when {
                // Empty or whitespace-only input keeps the screen open with a toast; any other
                // input is returned untrimmed under "key_content".
                content.isBlank() -> ToastUtils.showShort("请输入内容")
                content.trim().isBlank() -> ToastUtils.showShort("内容不能全是空白")
                else -> {
                    setResult(RESULT_CODE_TITLE, Intent().putExtra("key_content", findViewById<EditText>(R.id.editText).text.toString()))
                    finish()
                }
            }
        }
        findViewById<EditText>(R.id.editText).requestFocus()
        findViewById<EditText>(R.id.editText).setSelection(findViewById<EditText>(R.id.editText).text.length)
    }
}
