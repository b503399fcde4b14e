/*
 * Robolectric test of sign-up from the login screen. It requests an SMS code, reads it back from
 * the test server, and submits it. It then sets a password on the screen started for a result.
 * Registration is expected to store the user and to start the main screen on its home tab, where
 * the mine tab shows the default nickname.
 */
package com.evdatec.modules.user.register

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.evdatec.R
import com.evdatec.TestServer
import com.evdatec.forResult
import com.evdatec.modules.main.MainActivity
import com.evdatec.modules.main.home.HomeFragment
import com.evdatec.modules.user.register.setPwd.UserSetPwdActivity
import com.evdatec.next
import com.evdatec.openLogin
import com.evdatec.startApp
import com.evdatec.tab
import com.evdatec.utils.CommonUtils
import com.evdatec.view
import com.evdatec.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegisterTest {

    @Test
    fun registerWithAnSmsCodeThenAPasswordLogsInOnTheHomeTab() {
        // A random eleven-digit number starting with 136, so no earlier account holds it. For
        // example, Math.random() of 0.5 gives 13654999999.
        val mobile = "136" + (10000000 + (Math.random() * 89999999).toLong())
        val login = startApp().openLogin()
        login.view<View>(R.id.mobileRegisterView).performClick()
        val register = next(login, UserRegisterActivity::class.java)
        register.view<EditText>(R.id.accountView).setText(mobile)
        register.view<View>(R.id.getCaptchaView).performClick()
        // The code is looked up under the event register, and only once the server has issued it.
        waitFor("sms") { TestServer.shop.smsCode(mobile, "register") != null }
        register.view<EditText>(R.id.verificationCodeView).setText(TestServer.shop.smsCode(mobile, "register"))
        register.view<View>(R.id.registerView).performClick()
        // The set-password screen is filled inside forResult, so its result reaches the register
        // screen.
        forResult(register, UserSetPwdActivity::class.java) { setPwd ->
            setPwd.view<EditText>(R.id.pwdView).setText("abc123")
            setPwd.view<EditText>(R.id.pwdConfirmView).setText("abc123")
            setPwd.view<View>(R.id.commitView).performClick()
        }
        waitFor("registered") { register.isFinishing }
        // The user must already be stored when the register screen finishes, before the main
        // screen is checked.
        assertTrue("user saved when registration finishes", CommonUtils.isLogin())
        assertEquals(mobile, CommonUtils.user()!!.mobile)

        val main = next(register, MainActivity::class.java)
        // Position 0 of the navigation bar and a visible HomeFragment both mark the home tab.
        assertEquals(0, main.view<BottomNavigationBar>(R.id.navigationBarView).currentSelectedPosition)
        assertTrue(main.supportFragmentManager.fragments.single { it.isVisible } is HomeFragment)
        main.tab(4)
        // A new user's nickname is 用户 plus the part of the mobile after its seventh digit. For
        // example, 13612345678 gives 用户5678.
        assertEquals("用户" + mobile.substring(7), main.view<TextView>(R.id.nameView).text.toString())
    }
}
