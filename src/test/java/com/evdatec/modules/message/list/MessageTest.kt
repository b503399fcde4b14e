/*
 * Checks the message screen reached from Mine: its system message list, one system detail,
 * recovery after failed loads, and the comment message list. The list helper waits until a
 * fragment of the wanted type has a view before reading its RecyclerView. The data comes from a
 * comment that another account makes on a show of the new account, so exactly one comment message
 * is expected.
 */
package com.evdatec.modules.message.list

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.evdatec.R
import com.evdatec.login
import com.evdatec.modules.message.detail.MessageDetailActivity
import com.evdatec.modules.show.addShow
import com.evdatec.newAccount
import com.evdatec.next
import com.evdatec.offline
import com.evdatec.resumeAgain
import com.evdatec.row
import com.evdatec.serverCall
import com.evdatec.startApp
import com.evdatec.view
import com.evdatec.waitFor
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessageTest {

    private fun MessageActivity.list(cls: Class<out Fragment>): RecyclerView {
        // A fragment can be registered before its view exists, so both are required.
        waitFor("${cls.simpleName}") { supportFragmentManager.fragments.any { cls.isInstance(it) && it.view != null } }
        return supportFragmentManager.fragments.first { cls.isInstance(it) }.requireView().findViewById(R.id.recyclerView)
    }

    private fun RecyclerView.text(position: Int, id: Int) = row(position).findViewById<TextView>(id).text.toString()

    @Test
    fun systemAndCommentMessagesOpenFromMine() {
        val mobile = newAccount()
        // 13900000000 comments on a show posted by the new account, which gives that account one
        // comment message.
        serverCall("13900000000", "/api/placard/comment", "pid" to addShow(mobile, "我的早餐"), "content" to "看着真香")
        val main = startApp()
        main.login(mobile)
        main.resumeAgain()
        main.view<View>(R.id.messageView).performClick()
        val messages = next(main, MessageActivity::class.java)

        val system = messages.list(MessageSystemFragment::class.java)
        // There are two system messages: the welcome first and 五一配送安排 at position 1.
        waitFor("system messages") { system.adapter!!.itemCount == 2 }
        assertEquals("欢迎来到吃获品馔", system.text(0, R.id.bot_remindTV))
        system.row(1).performClick()
        val detail = next(messages, MessageDetailActivity::class.java)
        assertEquals("五一配送安排", detail.view<TextView>(R.id.titleView).text.toString())

        // Failed pages end their spinners, so that the list can be asked again.
        val layout = messages.supportFragmentManager.fragments.first { it is MessageSystemFragment }
            .requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        offline {
            // autoLoadMore must start while offline. SmartRefreshLayout's autoRefresh returns
            // false while another load is still running, so a true result shows the failed
            // load-more has ended.
            assertTrue(layout.autoLoadMore())
            waitFor("failed page's end") { layout.autoRefresh() }
            // The refresh that fails offline leaves the list empty.
            waitFor("failed refresh") { system.adapter!!.itemCount == 0 }
        }
        // Back online, another refresh must be able to start and bring both messages back.
        waitFor("failed refresh's end") { layout.autoRefresh() }
        waitFor("system messages again") { system.adapter!!.itemCount == 2 }

        val comments = messages.list(MessageCommentFragment::class.java)
        waitFor("comment messages") { comments.adapter!!.itemCount == 1 }
        // The comment row shows the commenter's nickname and the comment text.
        assertEquals(listOf("美食家老王", "看着真香"), listOf(R.id.nameView, R.id.contentView).map { comments.text(0, it) })
    }
}
