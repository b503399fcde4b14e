/*
 * Robolectric test of the mine tab, logged out and then logged in. Logged out, a personal row is
 * refused with a toast and leads to the login screen. Logged in with a new account and one unpaid
 * order, the tab shows the nickname, the counts in the right-hand texts of the rows, the member
 * and praise labels, and the four order and message badges. It finally checks that a personal row
 * opens its screen once logged in.
 */
package com.evdatec.modules.user.mine

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evdatec.R
import com.evdatec.lastToast
import com.evdatec.login
import com.evdatec.mineRow
import com.evdatec.modules.main.MainActivity
import com.evdatec.modules.user.browseHistory.UserBrowseHistoryActivity
import com.evdatec.modules.user.login.UserLoginActivity
import com.evdatec.newAccount
import com.evdatec.next
import com.evdatec.resumeAgain
import com.evdatec.startApp
import com.evdatec.unpaidOrder
import com.evdatec.view
import com.evdatec.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import q.rorbin.badgeview.Badge

@RunWith(RobolectricTestRunner::class)
class MineTest {

    /**
     * Finds the row of itemContainerView whose titleView reads title and returns its rightTextView
     * text, or an empty string when that view is hidden; first throws if no row has that title.
     */
    private fun MainActivity.rightText(title: String): String {
        val rows = view<ViewGroup>(R.id.itemContainerView)
        return (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.titleView)?.text == title }
            .findViewById<TextView>(R.id.rightTextView).let { if (it.isShown) it.text.toString() else "" }
    }

    /**
     * Reads the named private Badge field of the UserMineFragment in the fragment manager through
     * reflection and returns its number.
     */
    private fun MainActivity.badge(name: String): Int {
        val mine = supportFragmentManager.fragments.first { it is UserMineFragment }
        return (UserMineFragment::class.java.getDeclaredField(name).apply { isAccessible = true }.get(mine) as Badge).badgeNumber
    }

    @Test
    fun mineShowsTheUserAndItsCountsAndGatesPersonalRows() {
        val main = startApp()
        main.mineRow("我的收藏")
        waitFor("gate") { lastToast() == "请先登录" }
        next(main, UserLoginActivity::class.java)
        // Even logged out, the coupon row reads 0.
        assertEquals("0", main.rightText("优惠券"))

        val mobile = newAccount(nickname = "我的页")
        // The order is created before login, so the counts loaded at login already include it.
        unpaidOrder(mobile)
        main.login(mobile)
        main.resumeAgain()
        assertEquals("我的页", main.view<TextView>(R.id.nameView).text.toString())
        // The coupon count reads 2 only once the logged-in user's data has arrived.
        waitFor("counts") { main.rightText("优惠券") == "2" }
        assertEquals("1000", main.rightText("银号子"))
        assertEquals("400-800-1234", main.rightText("在线客服"))
        assertEquals("成为会员", main.view<TextView>(R.id.memberView).text.toString())
        assertEquals("获赞0", main.view<TextView>(R.id.praiseCountView).text.toString())
        // The one unpaid order shows on mObligationBadge; the other three badges stay 0.
        assertEquals(listOf(1, 0, 0, 0), listOf("mObligationBadge", "mWaitForReceivingBadge", "mCommentBadge", "mMessageBadge").map { main.badge(it) })

        main.mineRow("足迹")
        next(main, UserBrowseHistoryActivity::class.java)
    }
}
