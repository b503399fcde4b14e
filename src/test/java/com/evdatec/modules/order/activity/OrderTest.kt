/*
 * Drives orders from start to end: an unpaid order paid and then cancelled, paging of the
 * all-orders list, and a shipped order received and reviewed. Orders are placed straight on the
 * test server through the same calls the checkout uses. They are then found through the Mine
 * header entries on the list tab for their status. Server status is read back as a string: 0 while
 * unpaid, 4 after cancel and 3 after review in these tests. Paying and shipping are done by
 * TestServer, not through the app.
 */
package com.evdatec.modules.order.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.evdatec.R
import com.evdatec.TestServer
import com.evdatec.dialog.BaseDialog
import com.evdatec.dialogOf
import com.evdatec.lastToast
import com.evdatec.login
import com.evdatec.modules.main.MainActivity
import com.evdatec.newAccount
import com.evdatec.next
import com.evdatec.pullUp
import com.evdatec.row
import com.evdatec.serverData
import com.evdatec.startApp
import com.evdatec.tab
import com.evdatec.waitFor
import com.google.android.material.chip.Chip
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OrderTest {

    /** An unpaid order of [goods] (3 × 鲜香菇, ¥29.70) + ¥5.00 own delivery, placed as the app's checkout does. */
    private fun placeOrder(mobile: String, goods: String = """[{"gid":2001,"number":3}]"""): String {
        // A default address (status 1) is created first, because the order needs its id.
        val address = serverData(mobile, "/api/personal/addAddress", "name" to "张三", "phone" to "13911112222",
            "city" to "北京市 东城区", "info" to "一号院", "status" to 1, "number" to "110101").asJsonObject["id"].asLong
        // delivery_type 2 and silver_status 0 give the own-delivery fee and no silver deduction.
        // The returned order_number identifies the order in later TestServer calls.
        return serverData(mobile, "/api/orderpay/create_order", "silver_status" to 0, "address_id" to address, "delivery_type" to 2,
            "goods" to goods, "remarks" to "", "deliveryTime" to "").asJsonObject["order_number"].asString
    }

    /** From the Mine header's [entry], the one order listed on the tab of list [type], opened. */
    private fun MainActivity.openOrder(entry: Int, type: Int, status: String): OrderDetailActivity {
        // Tab 4 is the Mine page that holds the order entries.
        tab(4)
        findViewById<View>(entry).performClick()
        val orders = next(this, OrderListActivity::class.java)
        // The list pages are fragments told apart by mType, and the one wanted may not have a view
        // yet.
        waitFor("tab $type") { orders.supportFragmentManager.fragments.any { it is OrderListFragment && it.mType == type && it.view != null } }
        val list = orders.supportFragmentManager.fragments.first { it is OrderListFragment && it.mType == type }.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("orders") { list.adapter!!.itemCount == 1 }
        assertEquals(status, list.row(0).findViewById<TextView>(R.id.statusView).text)
        list.row(0).performClick()
        val detail = next(orders, OrderDetailActivity::class.java)
        // The detail's status text is filled in after loading, so a match shows the detail has
        // arrived.
        waitFor("detail") { detail.findViewById<TextView>(R.id.statusView).text == status }
        return detail
    }

    /**
     * Returns the spec line of the first goods row in the detail.
     */
    private fun OrderDetailActivity.spec() =
        findViewById<android.view.ViewGroup>(R.id.goodsContainerView).getChildAt(0).findViewById<TextView>(R.id.specView).text.toString()

    /**
     * Finds an operation chip by its label among the children of the operation container; first
     * throws if no chip matches.
     */
    private fun OrderDetailActivity.chip(text: String): View {
        val chips = findViewById<android.view.ViewGroup>(R.id.operationContainerView)
        return (0 until chips.childCount).map { chips.getChildAt(it) }.first { it is Chip && it.text == text }
    }

    @Test
    fun unpaidOrderPaysLaterThenIsCancelledAndServiceIsCalled() {
        val main = startApp()
        val mobile = newAccount()
        main.login(mobile)
        // 1 × 黑猪五花肉 1kg
        val number = placeOrder(mobile, """[{"gid":1001,"type_id":100102,"number":1}]""")
        val detail = main.openOrder(R.id.obligationView, 1, "待付款")
        assertEquals("数量：1   规格：1kg", detail.spec())
        // The amount due covers the one-kilogram goods plus the ¥5.00 delivery fee.
        assertEquals("¥ 61.80", detail.findViewById<TextView>(R.id.lastMoneyView).text)

        detail.chip("去支付").performClick()
        // WeChat is not installed under Robolectric, so paying only shows the toast and the order
        // stays unpaid, with status 0.
        waitFor("no WeChat here") { lastToast() == "请下载最新版微信!" }
        assertEquals("0", TestServer.shop.orderStatus(number))

        detail.chip("取消订单").performClick()
        // Cancelling asks for confirmation in a BaseDialog first.
        dialogOf(detail, BaseDialog::class.java).requireView().findViewById<View>(R.id.sureButtonView).performClick()
        waitFor("cancelled") { detail.findViewById<TextView>(R.id.statusView).text == "已取消" }
        assertEquals("4", TestServer.shop.orderStatus(number))

        detail.findViewById<View>(R.id.contactServiceContainerView).performClick()
        val dial = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The contact row dials the hotline the server reports for the account.
        assertEquals("tel:" + serverData(mobile, "/api/personal/information").asJsonObject["hotline"].asString, dial.data.toString())
    }

    @Test
    fun allOrdersPageOnOnceAfterATabRevisitAndAFailedPage() {
        val main = startApp()
        val mobile = newAccount()
        main.login(mobile)
        // Twelve orders are placed: the first page shows ten, so the second page must add exactly
        // two.
        repeat(12) { placeOrder(mobile) }
        main.tab(4)
        main.findViewById<View>(R.id.orderView).performClick()
        val orders = next(main, OrderListActivity::class.java)
        // to the fourth tab and back: the first tab's view is made again
        val pager = orders.findViewById<ViewPager>(R.id.viewPager)
        // Switching to the fourth tab and back makes the first tab's view again, which starts its
        // own refreshes of page 1.
        pager.setCurrentItem(3, false)
        waitFor { true }
        pager.setCurrentItem(0, false)
        // its own refreshes of page 1 answered
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Real time passes between the looper idles, so background requests can answer before the
        // list is read.
        Thread.sleep(2000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The all-orders fragment is the one whose key_content argument is 0.
        val all = orders.supportFragmentManager.fragments.first { it is OrderListFragment && it.arguments!!.getInt("key_content") == 0 }
        val list = all.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val orderData = ViewModelProviders.of(all).get(OrderListViewModel::class.java).orderData
        waitFor("first page") { list.adapter!!.itemCount == 10 }

        // a failed page ends the load-more and is asked for again by the next one
        TestServer.shop.failNext("/api/personal/order")
        all.requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).pullUp()
        // A failed page shows up as an orderData value that is not a refresh and has null data.
        waitFor("failed page") { orderData.value?.let { !it.refresh && it.data == null } == true }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        all.requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).pullUp()
        waitFor("page 2") { list.adapter!!.itemCount >= 12 }
        // Exactly 12 rows after the retry: the failed page was asked for again and not counted
        // twice.
        assertEquals(12, list.adapter!!.itemCount)
    }

    @Test
    fun shippedOrderIsReceivedAndReviewed() {
        val main = startApp()
        val mobile = newAccount()
        main.login(mobile)
        val number = placeOrder(mobile)
        // The server marks the order paid and then shipped, which puts it on tab 2 as 待收货.
        TestServer.shop.markPaid(number)
        TestServer.shop.ship(number)
        val detail = main.openOrder(R.id.waitForReceivingView, 2, "待收货")
        // Goods 2001 was ordered without a type_id, so only the quantity is shown.
        assertEquals("数量：3", detail.spec())

        detail.chip("确认收货").performClick()
        waitFor("received") { detail.findViewById<TextView>(R.id.statusView).text == "已完成" }
        detail.chip("评价").performClick()
        val review = next(detail, OrderCommentActivity::class.java)
        waitFor("goods to review") { review.findViewById<android.view.ViewGroup>(R.id.goodsContainerView).childCount == 1 }
        review.findViewById<TextView>(R.id.editText).text = "很新鲜"
        review.findViewById<View>(R.id.toolbarRight).performClick()
        waitFor("reviewed") { review.isFinishing }
        // After the review the server status is 3, and the review text is the first comment the
        // server returns for goods 2001.
        assertEquals("3", TestServer.shop.orderStatus(number))
        assertEquals("很新鲜", serverData(mobile, "/api/goods/goodsComment?id=2001").asJsonArray[0].asJsonObject["content"].asString)
    }
}
