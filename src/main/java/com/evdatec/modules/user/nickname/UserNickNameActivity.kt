/*
 * Lets the user edit a nickname and hands it back to the caller. A text watcher on the field shows
 * the toolbar's right view only while the text is non-blank, and cuts text longer than
 * mNickNameMaxCount back to that length. The right view returns the field's text under
 * "key_content".
 */
package com.evdatec.modules.user.nickname

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.blankj.utilcode.util.ToastUtils
import com.evdatec.R
import com.evdatec.RESULT_CODE_NICK_NAME
import com.evdatec.base.BaseActivity
import com.evdatec.ext.setupActionBar
import com.evdatec.utils.TrimInputFilter

class UserNickNameActivity : BaseActivity() {

    /**
     * Upper bound on nickname length as counted by String.length; any text past it is deleted in
     * afterTextChanged.
     */
    private val mNickNameMaxCount: Int = 17

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_nickname_activity)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupActionBar(toolbar) {
            // Finishing here sets no result, so the caller sees the default canceled result.
            this@UserNickNameActivity.findViewById<TextView>(R.id.toolbarLeft).setOnClickListener { finish() }
            this@UserNickNameActivity.findViewById<TextView>(R.id.toolbarRight).setOnClickListener {
                // 611: result code carrying the edited nickname back to the caller
                setResult(RESULT_CODE_NICK_NAME, Intent().putExtra("key_content", this@UserNickNameActivity.findViewById<EditText>(R.id.editTextView).text.toString()))
                finish()
            }
        }
        // Assigning the array replaces any filters set by the layout, so TrimInputFilter is the
        // only filter on this field.
        findViewById<EditText>(R.id.editTextView).filters = arrayOf(TrimInputFilter())
        findViewById<EditText>(R.id.editTextView).addTextChangedListener(
                object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        s?.let {
                            if (it.toString().isNotBlank()) {
                                findViewById<TextView>(R.id.toolbarRight).visibility = View.VISIBLE
                            } else {
                                findViewById<TextView>(R.id.toolbarRight).visibility = View.GONE
                            }
                            // Example: pasting text of length 20 fails the check (20 > 17), so a
                            // toast shows and delete(17, 20) keeps the first 17 chars. That delete
                            // fires afterTextChanged again, where a length of 17 passes.
                            if (it.toString().length > mNickNameMaxCount) {
                                ToastUtils.showShort("昵称不能超过${mNickNameMaxCount}个字")
                                s.delete(mNickNameMaxCount, s.length)
                            }
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }
                }
        )
    }

}
