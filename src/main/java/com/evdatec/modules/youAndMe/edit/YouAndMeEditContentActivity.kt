/*
 * Lets the user edit up to 200 characters of text and hands it back to the caller. The starting
 * text comes from the launching intent under "key_content". A watcher keeps the counter label in
 * step and cuts off overflow. The toolbar's right button rejects blank input with a message;
 * otherwise it returns the text under the same key with RESULT_CODE_CONTENT and finishes.
 */
package com.evdatec.modules.youAndMe.edit

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import com.evdatec.R
import com.evdatec.RESULT_CODE_CONTENT
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.ext.setupActionBar

class YouAndMeEditContentActivity :
    BaseViewModelActivity<YouAndMeEditContentViewModel>(YouAndMeEditContentViewModel::class.java) {
    private val EDIT_COUNT = 200

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.you_and_me_edit_content_activity)
        setupActionBar(findViewById(R.id.toolbar)) {}
        findViewById<TextView>(R.id.editCountView).text = "0/$EDIT_COUNT"
        findViewById<EditText>(R.id.editText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // When input goes over the limit, the excess is deleted here, which runs this
                // callback again with exactly 200 characters, and that second pass sets the
                // counter; e.g. pasting up to 250 characters warns once, cuts 50, then shows
                // "200/200".
                if (s?.isNotEmpty() == true && s.length > EDIT_COUNT) {
                    mViewModel.showMessage.value = "最多只能输入${EDIT_COUNT}个字符"
                    s.delete(EDIT_COUNT, s.length)
                } else {
                    findViewById<TextView>(R.id.editCountView).text = "${s?.length}/$EDIT_COUNT"
                }
            }
        })
        // The watcher is attached above, before this setText, so preloaded text is counted and
        // truncated like typed text.
        intent?.let {
            findViewById<EditText>(R.id.editText).setText(it.getStringExtra("key_content"))
        }
        findViewById<TextView>(R.id.toolbarRight).setOnClickListener {
            val content = findViewById<EditText>(R.id.editText).text.toString()
            if (content.isBlank()) {
                mViewModel.showMessage.value = "请输入内容"
            } else if (content.trim().isBlank()) {
                mViewModel.showMessage.value = "内容不能全是空白"
            } else {
                // The text goes back as typed, not trimmed.
                setResult(RESULT_CODE_CONTENT, Intent().putExtra("key_content", findViewById<EditText>(R.id.editText).text.toString()))
                finish()
            }
        }
        // Focuses the field with the cursor after any preloaded text.
        findViewById<EditText>(R.id.editText).requestFocus()
        findViewById<EditText>(R.id.editText).setSelection(findViewById<EditText>(R.id.editText).text.length)
    }
}
