/*
 * Works through the cart tab of a logged-in account whose cart is filled on the server with two
 * goods before the tab opens. It covers the settle prompt with nothing ticked, the totals as lines
 * are ticked and their quantity raised, a cancelled and a confirmed delete, checkout, and a delete
 * by long press. Totals are matched on the end of allSelectView's text. After each delete the
 * server's cart list is read back, so the screen and the server must agree.
 */
package com.evdatec.modules.shoppingCart

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evdatec.R
import com.evdatec.dialog.BaseDialog
import com.evdatec.dialogOf
import com.evdatec.lastToast
import com.evdatec.login
import com.evdatec.modules.pay.PayActivity
import com.evdatec.newAccount
import com.evdatec.next
import com.evdatec.row
import com.evdatec.serverCall
import com.evdatec.serverData
import com.evdatec.startApp
import com.evdatec.tab
import com.evdatec.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ShoppingCartTest {

    @Test
    fun tickTotalChangeQuantityDeleteAndSettle() {
        val main = startApp()
        val mobile = newAccount()
        main.login(mobile)
        // Both lines are added through the server API before tab 3 opens, so the cart's first load
        // shows them.
        serverCall(mobile, "/api/cart/add", "gid" to 1001, "type" to 100101, "number" to 1)
        serverCall(mobile, "/api/cart/add", "gid" to 2001, "type" to 200101, "number" to 1)
        main.tab(3)
        val cart = main.supportFragmentManager.fragments.first { it is ShoppingCartFragment }.requireView()
        val list = cart.findViewById<RecyclerView>(R.id.recyclerView)
        val total = cart.findViewById<TextView>(R.id.allSelectView)
        fun names() = (0 until list.adapter!!.itemCount).map { list.row(it).findViewById<TextView>(R.id.nameView).text.toString() }
        waitFor("cart list") { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("鲜香菇", "黑猪五花肉"), names())

        // nothing ticked: the cart's own prompt shows
        cart.findViewById<View>(R.id.settleView).performClick()
        waitFor("prompt") { lastToast() == "请先选择商品" }

        list.row(0).findViewById<View>(R.id.checkedView).performClick()
        // Ticking row 0 alone gives ¥9.90, the price of one 鲜香菇.
        waitFor("total of the ticked line") { total.text.endsWith("¥9.90") }
        list.row(0).findViewById<View>(R.id.addView).performClick()
        // Raising the ticked line to 2 doubles its part of the total: 2 × 9.90 = 19.80.
        waitFor("total after +1") { total.text.endsWith("¥19.80") }
        assertEquals("2", list.row(0).findViewById<TextView>(R.id.numberView).text.toString())
        // a long press on the other line, cancelled, leaves this line's count alone
        list.row(1).performLongClick()
        dialogOf(main, BaseDialog::class.java).requireView().findViewById<View>(R.id.cancelButtonView).performClick()
        // The first row's count must still read 2 after the dialog on row 1 is cancelled.
        assertEquals("2", list.row(0).findViewById<TextView>(R.id.numberView).text.toString())
        // Clicking the total ticks every line. 49.70 − 19.80 leaves 29.90 for the 五花肉 line.
        total.performClick()
        waitFor("total of all") { total.text.endsWith("¥49.70") }

        // the ticked 五花肉 goes to 0 and is deleted after confirming: the total drops it
        list.row(1).findViewById<View>(R.id.delView).performClick()
        dialogOf(main, BaseDialog::class.java).requireView().findViewById<View>(R.id.sureButtonView).performClick()
        // After the confirmed delete only the 2 × 9.90 line is left, so the total falls back to
        // ¥19.80.
        waitFor("deleted") { list.adapter!!.itemCount == 1 && total.text.endsWith("¥19.80") }
        assertEquals(listOf("鲜香菇"), serverData(mobile, "/api/cart/cartList/list").asJsonArray.map { it.asJsonObject["name"].asString })

        cart.findViewById<View>(R.id.settleView).performClick()
        waitFor { true }
        val pay = next(main, PayActivity::class.java)
        waitFor("checkout rows") { pay.findViewById<ViewGroup>(R.id.goodsContainerView).childCount == 1 }
        // The checkout row carries the quantity of 2 set in the cart.
        assertEquals("数量：2  规格：标准", pay.findViewById<ViewGroup>(R.id.goodsContainerView).getChildAt(0).findViewById<TextView>(R.id.specView).text)

        // long press deletes too, and its release opens no detail
        val t = SystemClock.uptimeMillis()
        // A raw press on the row. Idling the main looper for a second runs it past the platform's
        // long-press timeout before the release. The UP event reuses the same down time, so the
        // two events form one gesture.
        list.row(0).onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        list.row(0).onTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10f, 10f, 0))
        dialogOf(main, BaseDialog::class.java).requireView().findViewById<View>(R.id.sureButtonView).performClick()
        waitFor("emptied") { list.adapter!!.itemCount == 0 }
        // The release after the long press must start no screen, such as a goods detail.
        assertNull(shadowOf(main).nextStartedActivity)
        // The long-press delete also reaches the server, leaving the cart list empty there.
        assertEquals(0, serverData(mobile, "/api/cart/cartList/list").asJsonArray.size())
    }
}
