/*
 * Serves two flows chosen by the "type" extra: "bindMobile" binds a phone number to the saved
 * WeChat user, and any other value resets a forgotten password. Both start by requesting a captcha
 * for the entered account, whose countdown and button state the view model drives, then verify it
 * through checkCaptcha with a flow-specific type. The view model's toSetPwd signal forks the flow:
 * bind mode calls bindMobile and returns to the caller, while reset mode opens UserSetPwdActivity,
 * sends its password to resetPwd in onActivityResult, and opens the login screen once
 * resetPwdOkEvent fires. mType is read at each fork, so it must be set before the listeners run.
 */
package com.evdatec.modules.user.retrievePwd

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ToastUtils
import com.evdatec.Event
import com.evdatec.R
import com.evdatec.REQUEST_CODE_SET_PWD
import com.evdatec.RESULT_CODE_SET_PWD
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.ext.enable
import com.evdatec.ext.setTranslucentTheme
import com.evdatec.modules.user.login.UserLoginActivity
import com.evdatec.modules.user.register.setPwd.UserSetPwdActivity
import com.evdatec.utils.CommonUtils
import com.evdatec.utils.TrimInputFilter
import kotlinx.android.synthetic.main.activity_user_retrieve_pwd.*

class UserRetrievePwdActivity :
    BaseViewModelActivity<UserRetrievePwdViewModel>(UserRetrievePwdViewModel::class.java) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_user_retrieve_pwd)
        setTranslucentTheme()

        // Without the extra, mType stays "", which every comparison below treats as reset mode.
        if (intent?.hasExtra("type") == true) {
            mType = intent.getStringExtra("type")
        }

        if (mType == "bindMobile") {
            titleView.text = "绑定手机号"
        }

        accountView.filters = arrayOf(TrimInputFilter())
        verificationCodeView.filters = arrayOf(TrimInputFilter())

        commitView.enable(accountView) { isCommitViewEnabled() }
        commitView.enable(verificationCodeView) { isCommitViewEnabled() }

        mViewModel.millisUntilFinishedTime.observe(this, Observer<Long> {
            getCaptchaView.text = "$it s"
        })
        // Any posted state, true or false, restores the button label and replaces the last
        // countdown text.
        mViewModel.getCaptchaViewEnabled.observe(this, Observer<Boolean> {
            getCaptchaView.isEnabled = it
            getCaptchaView.text = "获取验证码"
        })
        // The request is not gated on isCommitViewEnabled, so an empty account is passed to the
        // view model as is.
        getCaptchaView.setOnClickListener {
            if (mType == "bindMobile") {
                mViewModel.sendRegister(accountView.text.toString())
            } else {
                mViewModel.sendForgetPwd(accountView.text.toString())
            }
        }

        commitView.setOnClickListener {
            val type = if (mType == "bindMobile") "third" else "resetpwd"
            mViewModel.checkCaptcha(
                accountView.text.toString(),
                verificationCodeView.text.toString(),
                type
            )
        }

        mViewModel.resetPwdOkEvent.observe(this, Observer<Event<Boolean>> {
            it.getContentIfNotHandled()?.let {
                startActivity(Intent(this, UserLoginActivity::class.java))
                finish()
            }
        })
        mViewModel.verifyCode.observe(this, Observer<String> {
            verificationCodeView.setText(it)
        })
        // After the captcha passes, bind mode binds right away with the saved WeChat user's
        // wechatId (none saved: the server refuses the empty openid). Reset mode asks for a new
        // password under request code 201.
        mViewModel.toSetPwd.observe(this, Observer<Boolean> {
            // The posted Boolean is never read; any emission runs this branch.
            if (mType == "bindMobile") {
                mViewModel.bindMobile(
                    accountView.text.toString(),
                    verificationCodeView.text.toString(),
                    CommonUtils.user()?.wechatId ?: ""
                )
            } else {
                startActivityForResult(Intent(this, UserSetPwdActivity::class.java), REQUEST_CODE_SET_PWD)
            }
        })
        // Only true reacts; false leaves the screen open with no message here.
        mViewModel.bindMobile.observe(this, Observer {
            if (it) {
                ToastUtils.showShort("绑定成功")
                setResult(233)
                finish()
            }
        })
    }

    private fun isCommitViewEnabled(): Boolean {
        return !accountView.text.trim().isBlank()
                && !verificationCodeView.text.trim().isBlank()
    }

    // Initialised at construction, so it is "" before onCreate reads the extra.
    private var mType = ""

    // Result code 211 carries the new password chosen in UserSetPwdActivity
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The request code is not compared, and a missing extra sends an empty password to
        // resetPwd.
        if (resultCode == RESULT_CODE_SET_PWD && mType != "bindMobile") {
            mViewModel.resetPwd(
                mobile = accountView.text.toString(),
                pwd = data?.getStringExtra("key_user_pwd") ?: "",
                captcha = verificationCodeView.text.toString()
            )
        }
    }
}
