/*
 * Robolectric test of the silver screen opened from the mine tab for a new account. Before the app
 * starts, the account places an order paid with silver. The screen must show a balance of 0 and a
 * log listing the spend and the welcome grant.
 */
package com.evdatec.modules.user.silver

import android.view.ViewGroup
import android.widget.TextView
import com.evdatec.R
import com.evdatec.login
import com.evdatec.mineRow
import com.evdatec.newAccount
import com.evdatec.next
import com.evdatec.startApp
import com.evdatec.unpaidOrder
import com.evdatec.view
import com.evdatec.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SilverTest {

    @Test
    fun silverFromMineShowsTheBalanceAndItsLog() {
        val mobile = newAccount()
        val order = unpaidOrder(mobile, silver = true)
        val main = startApp()
        main.login(mobile)
        main.mineRow("银号子")
        val silver = next(main, UserSilverActivity::class.java)
        val log = silver.view<ViewGroup>(R.id.silverListContainerView)
        // The layout already reads "0", so wait for the rows, which the same answer fills.
        waitFor("silver") { log.childCount > 0 }
        assertEquals("0", silver.view<TextView>(R.id.silverTotalView).text.toString())
        val rows = (0 until log.childCount).map { i ->
            listOf(R.id.titleView, R.id.valueView).joinToString(" ") { log.getChildAt(i).findViewById<TextView>(it).text }
        }
        // The log reads newest first: the 1000 welcome silver is spent in full on the order, which
        // leaves the balance of 0 checked above.
        assertEquals(listOf("订单抵扣 $order -1000", "新用户赠送 +1000"), rows)
    }
}
