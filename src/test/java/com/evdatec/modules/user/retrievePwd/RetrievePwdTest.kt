/*
 * Robolectric test of the forgotten-password flow for an existing account. The flow runs from the
 * login screen to an SMS code read from the test server, then to a new password on the
 * set-password screen. After the reset it expects a toast and a fresh login screen, where the new
 * password logs in.
 */
package com.evdatec.modules.user.retrievePwd

import android.view.View
import android.widget.EditText
import com.evdatec.R
import com.evdatec.TestServer
import com.evdatec.forResult
import com.evdatec.lastToast
import com.evdatec.modules.user.login.UserLoginActivity
import com.evdatec.modules.user.register.setPwd.UserSetPwdActivity
import com.evdatec.newAccount
import com.evdatec.next
import com.evdatec.openLogin
import com.evdatec.startApp
import com.evdatec.utils.CommonUtils
import com.evdatec.view
import com.evdatec.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RetrievePwdTest {

    @Test
    fun forgottenPasswordIsResetWithAnSmsCodeThenTheNewOneLogsIn() {
        val mobile = newAccount()
        val login = startApp().openLogin()
        login.view<View>(R.id.forgotPwdView).performClick()
        val reset = next(login, UserRetrievePwdActivity::class.java)
        reset.view<EditText>(R.id.accountView).setText(mobile)
        reset.view<View>(R.id.getCaptchaView).performClick()
        // The reset code is issued under the event resetpwd, which differs from the ones for
        // sign-up and binding.
        waitFor("sms") { TestServer.shop.smsCode(mobile, "resetpwd") != null }
        reset.view<EditText>(R.id.verificationCodeView).setText(TestServer.shop.smsCode(mobile, "resetpwd"))
        reset.view<View>(R.id.commitView).performClick()
        // The password and its confirmation must match for the set-password screen to return its
        // result.
        forResult(reset, UserSetPwdActivity::class.java) { setPwd ->
            setPwd.view<EditText>(R.id.pwdView).setText("new654")
            setPwd.view<EditText>(R.id.pwdConfirmView).setText("new654")
            setPwd.view<View>(R.id.commitView).performClick()
        }
        waitFor("reset") { reset.isFinishing }
        // The toast is the sign that the server accepted the reset.
        assertEquals("密码已重置", lastToast())

        // After the reset, a new login screen is expected rather than a return to the first one.
        val again = next(reset, UserLoginActivity::class.java)
        again.view<EditText>(R.id.accountView).setText(mobile)
        again.view<EditText>(R.id.pwdView).setText("new654")
        again.view<View>(R.id.loginView).performClick()
        waitFor("login") { again.isFinishing }
        assertTrue(CommonUtils.isLogin())
        assertEquals(mobile, CommonUtils.user()!!.mobile)
    }
}
