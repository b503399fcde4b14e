/*
 * Collects a password twice, lets the commit button act only while both fields look valid, and
 * hands the accepted password back to the calling screen. Input goes through TrimInputFilter,
 * clicks go to UserSetPwdViewModel.registerClick, and the activity finishes only when that view
 * model posts pwdOkEvent.
 */
package com.evdatec.modules.user.register.setPwd

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import com.evdatec.R
import com.evdatec.RESULT_CODE_SET_PWD
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.ext.enable
import com.evdatec.ext.isPwd
import com.evdatec.ext.setTranslucentTheme
import com.evdatec.ext.setupActionBar
import com.evdatec.utils.TrimInputFilter
import kotlinx.android.synthetic.main.activity_user_set_pwd.*

class UserSetPwdActivity :
    BaseViewModelActivity<UserSetPwdViewModel>(UserSetPwdViewModel::class.java) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_user_set_pwd)
        setTranslucentTheme()
        setupActionBar(toolbar) {}

        pwdView.filters = arrayOf(TrimInputFilter())
        pwdConfirmView.filters = arrayOf(TrimInputFilter())

        // The same predicate is tied to each field, so the button state depends on both inputs,
        // not just the one being edited.
        commitView.enable(pwdView) { isCommitViewEnabled() }
        commitView.enable(pwdConfirmView) { isCommitViewEnabled() }

        commitView.setOnClickListener {
            mViewModel.registerClick(
                pwdView.text.toString(),
                pwdConfirmView.text.toString()
            )
        }

        // Hands the confirmed password back to the caller with result code 211
        mViewModel.pwdOkEvent.observe(this, Observer { pwdEvent ->
            pwdEvent.getContentIfNotHandled()?.let { pwd ->
                setResult(RESULT_CODE_SET_PWD, Intent().putExtra("key_user_pwd", pwd))
                finish()
            }
        })
    }

    private fun isCommitViewEnabled(): Boolean {
        // Equality is not checked here: two different values that each pass isPwd still enable the
        // button, and the view model then rejects the mismatch with a message.
        return !pwdView.text.trim().isBlank()
                && pwdView.text.toString().isPwd()
                && !pwdConfirmView.text.trim().isBlank()
                && pwdConfirmView.text.toString().isPwd()
    }
}
