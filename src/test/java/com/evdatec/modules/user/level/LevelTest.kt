/*
 * Robolectric test of the member-level screen for a new account. It opens the screen from the mine
 * tab's member view and checks the not-yet-member grade and its tip. It then opens the rules,
 * which arrive as a web page whose title and HTML are passed in the intent.
 */
package com.evdatec.modules.user.level

import android.view.View
import android.widget.TextView
import com.evdatec.R
import com.evdatec.login
import com.evdatec.modules.WebViewActivity
import com.evdatec.newAccount
import com.evdatec.next
import com.evdatec.startApp
import com.evdatec.view
import com.evdatec.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LevelTest {

    @Test
    fun memberLevelFromMineShowsTheGradeAndItsRules() {
        val main = startApp()
        main.login(newAccount())
        main.view<View>(R.id.memberView).performClick()
        val level = next(main, UserMineLevelActivity::class.java)
        // The tip is filled from the server's answer, so the test waits for it before reading the
        // level label.
        waitFor("grade") { level.view<TextView>(R.id.levelTipView).text.toString() == "消费满1次成为普通会员" }
        assertEquals("尚未成为会员", level.view<TextView>(R.id.levelView).text.toString())
        level.view<View>(R.id.ruleContainerView).performClick()
        val rules = next(level, WebViewActivity::class.java)
        assertEquals("规则说明", rules.intent.getStringExtra("KEY_TITLE"))
        assertEquals(true, rules.intent.getStringExtra("key_content")?.startsWith("<h3>会员规则</h3>"))
    }
}
