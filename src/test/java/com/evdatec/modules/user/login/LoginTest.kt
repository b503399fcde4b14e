/*
 * Robolectric tests of the login screen against the test server. The first test drives password
 * login through each refusal, an unknown number and then a wrong password, and checks that neither
 * closes the screen or stores a user. It then logs in and checks the result code and the name on
 * the mine tab. The second test fakes WeChat's replies by starting the SDK's callback screen with
 * a signed intent. A first code with no bound user leads to the phone-binding form, and after
 * binding, a second code for the same openid logs in.
 */
package com.evdatec.modules.user.login

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.evdatec.R
import com.evdatec.TestServer
import com.evdatec.forResult
import com.evdatec.lastToast
import com.evdatec.newAccount
import com.evdatec.openLogin
import com.evdatec.resumeAgain
import com.evdatec.startApp
import com.evdatec.utils.CommonUtils
import com.evdatec.view
import com.evdatec.waitFor
import com.evdatec.modules.user.retrievePwd.UserRetrievePwdActivity
import com.evdatec.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.tencent.mm.opensdk.channel.a.a as WxChecksum

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * Fills both fields and taps login. The server answers later, so callers wait on a toast or on
     * the screen finishing rather than checking right after this call.
     */
    private fun UserLoginActivity.enter(mobile: String, pwd: String) {
        view<EditText>(R.id.accountView).setText(mobile)
        view<EditText>(R.id.pwdView).setText(pwd)
        view<View>(R.id.loginView).performClick()
    }

    @Test
    fun phoneAndPasswordLogInAndMineShowsTheUser() {
        val mobile = newAccount(nickname = "登录者")
        val main = startApp()
        val login = main.openLogin()
        val pwd = login.view<EditText>(R.id.pwdView)
        login.mViewModel.toggleShowPwd() // as a tap on the end drawable does
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.inputType)
        // Keeps the account's last eight digits but puts 135 in front, a number expected to have
        // no account, so the first refusal is 账号不存在.
        login.enter("135" + mobile.drop(3), "123456")
        waitFor("no account") { lastToast() == "账号不存在" }
        login.enter(mobile, "654321")
        waitFor("refusal") { lastToast() == "密码错误" }
        // Neither refusal may close the login screen or leave a stored user behind.
        assertFalse(login.isFinishing || CommonUtils.isLogin())

        login.enter(mobile, "123456")
        waitFor("login") { login.isFinishing }
        assertTrue("user saved when the login screen finishes", CommonUtils.isLogin())
        // 111 is the result code the login screen is expected to finish with after a password
        // login.
        assertEquals(111, shadowOf(login).resultCode)
        // The name is checked only after main is resumed again, once the login screen has closed.
        main.resumeAgain()
        assertEquals("登录者", main.view<TextView>(R.id.nameView).text.toString())
    }

    /** WeChat's answer to the authorization, delivered to the SDK's callback screen as WeChat sends it. */
    private fun wechatAnswers(code: String) {
        // Packs a SendAuth response carrying the given code and the state wechat_login into the
        // bundle the SDK unpacks on its callback screen.
        val extras = Bundle().also { SendAuth.Resp().apply { this.code = code; state = "wechat_login" }.toBundle(it) }
        val content = "weixin://sendresp"
        val sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT
        // The checksum comes from the SDK class imported as WxChecksum, computed over the same
        // content, SDK version and package put in the extras, so the SDK's check accepts the
        // intent as a WeChat message.
        val intent = Intent(RuntimeEnvironment.getApplication(), WXEntryActivity::class.java).putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdk)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", WxChecksum.a(content, sdk, "com.tencent.mm"))
        // Handing on a valid answer is expected to close the callback screen at once.
        assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get().isFinishing)
    }

    @Test
    fun wechatLoginBindsAPhoneWithAnSmsCodeThenLogsIn() {
        // A fresh process: no login screen of an earlier test is still listening for WeChat codes.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // A random eleven-digit number starting with 137. For example, Math.random() of 0.5 gives
        // 10000000 + 44999999 = 54999999, so the number is 13754999999.
        val mobile = "137" + (10000000 + (Math.random() * 89999999).toLong())
        val openid = "openid-$mobile"
        // Tells the test server which openid the first code stands for, before the app asks about
        // it.
        TestServer.shop.wechatCode("wx1-$mobile", openid)
        val main = startApp()
        val login = main.openLogin()
        // The tap on imageView3 starts the WeChat sign-in that the answers below complete.
        login.view<View>(R.id.imageView3).performClick()
        // An answer that the SDK rejects closes its callback screen all the same.
        assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java).setup().get().isFinishing)
        wechatAnswers("wx1-$mobile")
        // The first code has no bound user, so the login screen is expected to open the
        // retrieve-password screen as the phone-binding form, titled 绑定手机号.
        forResult(login, UserRetrievePwdActivity::class.java) { bind ->
            assertEquals("绑定手机号", bind.view<TextView>(R.id.titleView).text.toString())
            bind.view<EditText>(R.id.accountView).setText(mobile)
            bind.view<View>(R.id.getCaptchaView).performClick()
            // Binding codes are read back from the test server under the event third.
            waitFor("sms") { TestServer.shop.smsCode(mobile, "third") != null }
            bind.view<EditText>(R.id.verificationCodeView).setText(TestServer.shop.smsCode(mobile, "third"))
            bind.view<View>(R.id.commitView).performClick()
        }
        // Binding alone stores no user; the login only completes after the second code below.
        assertFalse(CommonUtils.isLogin())
        // Bound (result 233): the login screen asks WeChat again, which answers with a new code.
        TestServer.shop.wechatCode("wx2-$mobile", openid)
        wechatAnswers("wx2-$mobile")
        // The second code maps to the same openid, now bound to the mobile, so this answer is
        // expected to finish the login screen with that user.
        waitFor("login") { login.isFinishing }
        assertTrue(CommonUtils.isLogin())
        assertEquals(mobile, CommonUtils.user()!!.mobile)
    }
}
