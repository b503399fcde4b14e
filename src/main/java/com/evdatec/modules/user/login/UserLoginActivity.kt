/*
 * Handles password and WeChat sign-in. Typed credentials go to UserLoginViewModel.login. The
 * WeChat button sends an authorization request whose code comes back as a WXCodeEvent on the
 * EventBus and is passed to loginByWechat. The activity registers with the bus in onCreate and
 * unregisters in onDestroy, so events reach it only while it exists. Outcomes come back through
 * LiveData: errors show a toast, success sets RESULT_CODE_LOGIN_SUCCEED and finishes, and a
 * bind-mobile event opens UserRetrievePwdActivity, after which a result code of 233 repeats the
 * WeChat request.
 */
package com.evdatec.modules.user.login

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.evdatec.R
import com.evdatec.RESULT_CODE_LOGIN_SUCCEED
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.ext.enable
import com.evdatec.ext.isPwd
import com.evdatec.ext.setOnCustomTouchListener
import com.evdatec.ext.setTranslucentTheme
import com.evdatec.modules.user.register.UserRegisterActivity
import com.evdatec.modules.user.retrievePwd.UserRetrievePwdActivity
import com.evdatec.utils.TrimInputFilter
import com.evdatec.wxapi.WXCodeEvent
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserLoginActivity : BaseViewModelActivity<UserLoginViewModel>(UserLoginViewModel::class.java) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_login)
        EventBus.getDefault().register(this)

        setTranslucentTheme()
        val accountView = findViewById<EditText>(R.id.accountView)
        // Assigning filters replaces any filters set in the layout, so TrimInputFilter is the only
        // filter on each field.
        accountView.filters = arrayOf(TrimInputFilter())
        val pwdView = findViewById<EditText>(R.id.pwdView)
        pwdView.filters = arrayOf(TrimInputFilter())
        val loginView = findViewById<TextView>(R.id.loginView)

        loginView.enable(accountView) { isLoginViewEnabled() }
        loginView.enable(pwdView) { isLoginViewEnabled() }

        loginView.setOnClickListener { mViewModel.login(accountView.text.toString(), pwdView.text.toString()) }

        findViewById<TextView>(R.id.mobileRegisterView).setOnClickListener {
            startActivity(Intent(this, UserRegisterActivity::class.java))
        }

        findViewById<TextView>(R.id.forgotPwdView).setOnClickListener {
            startActivity(Intent(this, UserRetrievePwdActivity::class.java))
        }

        findViewById<ImageView>(R.id.imageView3).setOnClickListener {
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_login"
            val api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
            api.registerApp("YOUR_WECHAT_APP_ID")
            api.sendReq(req)
        }

        pwdView.setOnCustomTouchListener(rightDrawableClickListener = View.OnClickListener {
            mViewModel.toggleShowPwd()
        })

        mViewModel.loginError.observe(this, Observer { errorMsg ->
            ToastUtils.showShort(errorMsg)
        })

        mViewModel.loginSucceed.observe(this, Observer {
            setResult(RESULT_CODE_LOGIN_SUCCEED)
            finish()
        })

        mViewModel.isShowPwd.observe(this, Observer {
            it.getContentIfNotHandled()?.let {
                if (it) {
                    // The input type must combine TYPE_CLASS_TEXT with the variation, because the
                    // variation alone selects no text class. The end drawable is swapped to match
                    // the visibility state.
                    pwdView.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                    pwdView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_show_gray, 0)
                } else {
                    pwdView.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                    pwdView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_dont_show_gray, 0)
                }
            }
        })
        mViewModel.bindMobileEvent.observe(this, Observer {
            // Request code 233 is set here, and onActivityResult checks the result code against
            // the same number.
            startActivityForResult(Intent(this@UserLoginActivity, UserRetrievePwdActivity::class.java).putExtra("type", "bindMobile"), 233)
        })

    }

    /**
     * The account must be non-blank after trimming, and the trimmed password must pass isPwd. For
     * example, an account of only spaces gives false before isPwd is evaluated.
     */
    private fun isLoginViewEnabled(): Boolean =
            !findViewById<EditText>(R.id.accountView).text.trim().isBlank() &&
                    isPwd(findViewById<EditText>(R.id.pwdView).text.trim().toString())

    /**
     * ThreadMode.MAIN delivers the event on the main thread, whatever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWXCodeEvent(event: WXCodeEvent) {
        mViewModel.loginByWechat(event.code)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Mobile bound: start the WeChat authorization again
        if (resultCode == 233) {
            // This repeats the scope, state and app id of the button handler, so the new code
            // arrives through onWXCodeEvent again.
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_login"
            val api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
            api.registerApp("YOUR_WECHAT_APP_ID")
            api.sendReq(req)
        }
    }
}
