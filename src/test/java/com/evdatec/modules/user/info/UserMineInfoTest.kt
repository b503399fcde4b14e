/*
 * Edits the logged-in user's profile, then checks the screen, the server record and the locally
 * cached user. `profile` logs in, opens the profile from main's name view and waits for the
 * profile to load. `pick` sets the number pickers of the newest alert dialog and confirms. One
 * test edits the nickname, signature, gender and birthday. The other uploads a picked avatar, then
 * logs out and lands back on the mine tab.
 */
package com.evdatec.modules.user.info

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.evdatec.R
import com.evdatec.dialog.BaseDialog
import com.evdatec.dialogOf
import com.evdatec.forResult
import com.evdatec.login
import com.evdatec.modules.main.MainActivity
import com.evdatec.modules.user.nickname.UserNickNameActivity
import com.evdatec.modules.user.signature.UserSignatureActivity
import com.evdatec.newAccount
import com.evdatec.next
import com.evdatec.resumeAgain
import com.evdatec.serverData
import com.evdatec.startApp
import com.evdatec.utils.CommonUtils
import com.evdatec.view
import com.evdatec.waitFor
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class UserMineInfoTest {

    private fun profile(mobile: String): UserMineInfoActivity {
        val main = startApp()
        main.login(mobile)
        main.resumeAgain()
        main.view<View>(R.id.nameView).performClick()
        // A non-empty nickname marks the profile as loaded, so later reads see the server's
        // values.
        return next(main, UserMineInfoActivity::class.java).also { info ->
            waitFor("profile") { info.view<TextView>(R.id.nickNameView).text.isNotEmpty() }
        }
    }

    /** Turns the picker's wheels to [values] and submits. */
    private fun pick(vararg values: Int) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Walks the view tree depth first and gathers the NumberPickers in tree order.
        fun wheels(v: View): List<NumberPicker> = if (v is NumberPicker) listOf(v)
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { wheels(g.getChildAt(it)) } } ?: emptyList()
        // `zip` stops at the shorter list. So `pick(1990, 5, 20)` sets the first three wheels, and
        // any further wheels keep their values.
        wheels(dialog.window!!.decorView).zip(values.toList()).forEach { (wheel, value) -> wheel.value = value }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun nicknameSignatureGenderAndBirthdayAreEdited() {
        val mobile = newAccount(nickname = "旧名字")
        val info = profile(mobile)
        assertEquals("旧名字", info.view<TextView>(R.id.nickNameView).text.toString())
        info.view<View>(R.id.nickNameContainerView).performClick()
        forResult(info, UserNickNameActivity::class.java) {
            it.view<EditText>(R.id.editTextView).setText("新名字")
            it.view<View>(R.id.toolbarRight).performClick()
        }
        waitFor("nickname") { info.view<TextView>(R.id.nickNameView).text.toString() == "新名字" }
        info.view<View>(R.id.sloganContainerView).performClick()
        forResult(info, UserSignatureActivity::class.java) {
            it.view<EditText>(R.id.editText).setText("好好吃饭")
            it.view<View>(R.id.toolbarRight).performClick()
        }
        waitFor("signature") { info.view<TextView>(R.id.sloganView).text.toString() == "好好吃饭" }
        info.view<View>(R.id.genderContainerView).performClick()
        pick(1)
        // Wheel value 1 shows 女, but the server stores it as sex "2" (see the check below). What
        // is shown and what is stored differ.
        waitFor("gender") { info.view<TextView>(R.id.genderView).text.toString() == "女" }
        info.view<View>(R.id.birthdayContainerView).performClick()
        pick(1990, 5, 20)
        waitFor("birthday") { info.view<TextView>(R.id.birthdayView).text.toString() == "1990-05-20" }

        val saved = serverData(mobile, "/api/personal/information").asJsonObject
        assertEquals(listOf("新名字", "好好吃饭", "2", "1990-05-20"), listOf("nickname", "slogan", "sex", "birthday").map { saved[it].asString })
        // The locally cached user must take the new nickname too, not just the server.
        assertEquals("新名字", CommonUtils.user()!!.nickname)
    }

    @Test
    fun pickedAvatarIsUploadedAndLogoutGoesBackToMine() {
        val info = profile(newAccount())
        info.view<View>(R.id.avatarContainerView).performClick()
        // Waits until the click has started a screen for a result with this request code, and only
        // then takes it.
        waitFor("gallery") { shadowOf(info).peekNextStartedActivityForResult()?.requestCode == 188 }
        val gallery = shadowOf(info).nextStartedActivityForResult
        val picked = File(info.cacheDir, "me.png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10, 1, 2, 3)) }
        val media = LocalMedia().apply { path = picked.path; compressPath = picked.path; isCompressed = true }
        // Answers the gallery with the file as the only picked media, marked as compressed.
        shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("extra_result_media", arrayListOf(media)))
        // Once uploaded, the cached avatar URL points under /files/up.
        waitFor("avatar") { CommonUtils.user()!!.avatar.contains("/files/up") }
        // The uploaded avatar must serve exactly the bytes that were picked.
        assertArrayEquals(picked.readBytes(), URL(CommonUtils.user()!!.avatar).readBytes())

        info.view<View>(R.id.logoutView).performClick()
        dialogOf(info, BaseDialog::class.java).requireView().findViewById<View>(R.id.sureButtonView).performClick()
        // Confirming the logout clears the login state at once, before any screen starts.
        assertFalse(CommonUtils.isLogin())
        waitFor("back to main") { shadowOf(info).peekNextStartedActivity() != null }
        val main = next(info, MainActivity::class.java)
        // The new main screen opens on tab 4 with the logged-out prompt in place of a name.
        assertEquals(4, main.view<BottomNavigationBar>(R.id.navigationBarView).currentSelectedPosition)
        assertEquals("点击登录", main.view<TextView>(R.id.nameView).text.toString())
    }
}
