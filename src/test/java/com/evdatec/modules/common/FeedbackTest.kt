/*
 * Drives the feedback screen from the Mine list through two submits and checks the result both on
 * screen and on the test server. A blank submit must leave the screen open with a prompt toast,
 * and a filled one must finish the screen and store the text on the server.
 */
package com.evdatec.modules.common

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.evdatec.R
import com.evdatec.TestServer
import com.evdatec.lastToast
import com.evdatec.mineRow
import com.evdatec.next
import com.evdatec.startApp
import com.evdatec.view
import com.evdatec.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {

    @Test
    fun feedbackFromMineReachesTheServer() {
        val main = startApp()
        main.mineRow("意见反馈")
        val feedback = next(main, FeedbackActivity::class.java)
        feedback.view<View>(R.id.toolbarRight).performClick()
        waitFor("blank refused") { lastToast() == "请输入反馈内容" }
        assertFalse(feedback.isFinishing)

        feedback.view<EditText>(R.id.editText).setText("希望增加夜间配送")
        // "希望增加夜间配送" has 8 characters, so the counter reads 8 of 200.
        assertEquals("8/200", feedback.view<TextView>(R.id.editCountView).text.toString())
        feedback.view<View>(R.id.toolbarRight).performClick()
        waitFor("sent") { feedback.isFinishing }
        assertEquals("反馈成功", lastToast())
        // The server's feedback record holds the text after a colon and a space, so only that part
        // is matched.
        assertTrue(TestServer.shop.feedback().contains(": 希望增加夜间配送"))
    }
}
