/*
 * Drives sign-up by account and verification code. Clicks pass field text to
 * UserRegisterViewModel, and LiveData observers turn its results into UI changes and navigation. A
 * sent captcha starts a countdown shown on the captcha button until an enabled-state update
 * restores its label. setPwdEvent opens the set-password screen, and a returned password triggers
 * register. registerOk then opens MainActivity on the home tab.
 */
package com.evdatec.modules.user.register

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.evdatec.R
import com.evdatec.REQUEST_CODE_SET_PWD
import com.evdatec.RESULT_CODE_SET_PWD
import com.evdatec.VALUE_BOTTOM_POSITION_HOME
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.ext.enable
import com.evdatec.ext.setTranslucentTheme
import com.evdatec.modules.WebViewActivity
import com.evdatec.modules.main.MainActivity
import com.evdatec.modules.user.login.UserLoginActivity
import com.evdatec.modules.user.register.setPwd.UserSetPwdActivity
import com.evdatec.utils.TrimInputFilter

class UserRegisterActivity : BaseViewModelActivity<UserRegisterViewModel>(UserRegisterViewModel::class.java) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_register)
        setTranslucentTheme()
        findViewById<EditText>(R.id.accountView).filters = arrayOf(TrimInputFilter())
        findViewById<EditText>(R.id.verificationCodeView).filters = arrayOf(TrimInputFilter())
        // This is called once per field with the same condition, and that condition reads both
        // fields.
        findViewById<TextView>(R.id.registerView).enable(findViewById<EditText>(R.id.accountView)) { isRegisterButtonEnabled() }
        findViewById<TextView>(R.id.registerView).enable(findViewById<EditText>(R.id.verificationCodeView)) { isRegisterButtonEnabled() }
        findViewById<TextView>(R.id.toLoginView).setOnClickListener {
            startActivity(Intent(this, UserLoginActivity::class.java))
        }
        findViewById<TextView>(R.id.registerView).setOnClickListener {
            // The account and code are sent here; the password is sent later, from
            // onActivityResult.
            mViewModel.registerClick(findViewById<EditText>(R.id.accountView).text.toString(), findViewById<EditText>(R.id.verificationCodeView).text.toString())
        }
        findViewById<TextView>(R.id.getCaptchaView).setOnClickListener {
            mViewModel.sendRegister(findViewById<EditText>(R.id.accountView).text.toString())
        }
        findViewById<LinearLayout>(R.id.userProtocolView).setOnClickListener {
            mViewModel.userTip()
        }

        // The screen opens only when getContentIfNotHandled yields content; its reply is handled
        // in onActivityResult.
        mViewModel.setPwdEvent.observe(this, Observer {
            it.getContentIfNotHandled()?.let {
                // 201: request code for the set-password screen
                startActivityForResult(Intent(this, UserSetPwdActivity::class.java), REQUEST_CODE_SET_PWD)
            }
        })

        mViewModel.captchaSendOk.observe(this, Observer {
            mViewModel.startCountDownTimer()
        })

        // The value is shown as it is, followed by " s", and overwrites the button's label while
        // the countdown runs.
        mViewModel.millisUntilFinishedTime.observe(this, Observer {
            findViewById<TextView>(R.id.getCaptchaView).text = "${it} s"
        })

        // Whatever value arrives, the label reverts to the fixed prompt and replaces the last
        // countdown text.
        mViewModel.getCaptchaViewEnabled.observe(this, Observer {
            findViewById<TextView>(R.id.getCaptchaView).isEnabled = it
            findViewById<TextView>(R.id.getCaptchaView).text = "获取验证码"
        })

        mViewModel.registerOk.observe(this, Observer {
            startActivity(Intent(this, MainActivity::class.java).putExtra("key_bottom_select_position", VALUE_BOTTOM_POSITION_HOME))
            // finish removes this screen so it is not left beneath MainActivity.
            finish()
        })

        mViewModel.verifyCode.observe(this, Observer {
            findViewById<EditText>(R.id.verificationCodeView).setText(it)
        })

        mViewModel.userTipEvent.observe(this, Observer {
            startActivity(Intent(this, WebViewActivity::class.java).putExtra("KEY_TITLE", "用户协议").putExtra("key_content", it))
        })

    }

    /**
     * Returns true only when both fields contain a non-whitespace character. For example, account
     * "  " with code "1234" gives false.
     */
    private fun isRegisterButtonEnabled(): Boolean {
        return !findViewById<EditText>(R.id.accountView).text.trim().isBlank()
                && !findViewById<EditText>(R.id.verificationCodeView).text.trim().isBlank()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 211: the set-password screen returned a password
        if (resultCode == RESULT_CODE_SET_PWD) {
            mViewModel.register(
                findViewById<EditText>(R.id.accountView).text.toString(),
                data?.getStringExtra("key_user_pwd") ?: "",
                findViewById<EditText>(R.id.verificationCodeView).text.toString())
        }
    }
}
