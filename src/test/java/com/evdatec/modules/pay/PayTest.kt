/*
 * Places an order through the full checkout: cart, pay screen, address pick, coupon, remarks,
 * delivery type and time, then payment method. The pay screen is built with Robolectric's activity
 * controller from the cart's started intent, so the test can pause it, resume it and hand it
 * results directly. Results of screens started for a result are passed back with returnFrom, and
 * picker dialogs are answered with pickWheels. Paying without WeChat places nothing. With Alipay
 * installed the order is placed but left unpaid, and the server copy must match every choice made
 * on screen.
 */
package com.evdatec.modules.pay

import android.app.Activity
import android.app.AlertDialog
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evdatec.R
import com.evdatec.data.bean.Address
import com.evdatec.lastToast
import com.evdatec.login
import com.evdatec.modules.address.select.AddressSelectActivity
import com.evdatec.modules.shoppingCart.ShoppingCartFragment
import com.evdatec.modules.user.coupon.UserSelectCouponListActivity
import com.evdatec.newAccount
import com.evdatec.next
import com.evdatec.row
import com.evdatec.serverCall
import com.evdatec.serverData
import com.evdatec.startApp
import com.evdatec.tab
import com.evdatec.waitFor
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class PayTest {

    @After
    fun forgetPickedAddress() {
        // Removes the sticky Address event after each test, so an address picked here is not
        // delivered to screens in later tests.
        EventBus.getDefault().removeStickyEvent(Address::class.java)
    }

    /**
     * Passes the finished screen's result code and data to the pay screen as the answer to the
     * request started with that screen's intent.
     */
    private fun returnFrom(pay: Activity, screen: Activity) = shadowOf(pay).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)

    /** Confirms the picker dialog just opened, its wheels first set to [values]. */
    private fun pickWheels(vararg values: Int) {
        // The latest AlertDialog's view is a ViewGroup whose children are NumberPickers in order.
        // Each one is set by index, and then the positive button confirms.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val wheels = shadowOf(dialog).view as ViewGroup
        values.forEachIndexed { i, v -> (wheels.getChildAt(i) as NumberPicker).value = v }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun checkoutWithPickedAddressCouponRemarksAndDeliveryPlacesAnUnpaidOrder() {
        val main = startApp()
        val mobile = newAccount()
        main.login(mobile)
        // 张三 is the default address (status 1), so the pay screen starts with that name; 李四 is
        // added as a second, non-default address.
        for ((name, default) in listOf("张三" to 1, "李四" to 0))
            serverCall(mobile, "/api/personal/addAddress", "name" to name, "phone" to "13911112222", "city" to "北京市 东城区", "info" to "一号院", "status" to default, "number" to "110101")
        serverCall(mobile, "/api/cart/add", "gid" to 1001, "type" to 100101, "number" to 4)
        main.tab(3)
        val list = main.supportFragmentManager.fragments.first { it is ShoppingCartFragment }.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("cart") { list.adapter!!.itemCount == 1 }
        list.row(0).findViewById<View>(R.id.checkedView).performClick()
        main.findViewById<View>(R.id.settleView).performClick()
        waitFor { true }
        // The settle click starts PayActivity, which is built from that intent with a controller
        // so its lifecycle can be driven by hand.
        val screen = Robolectric.buildActivity(PayActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val pay = screen.get()
        fun text(id: Int) = pay.findViewById<TextView>(id).text.toString()
        waitFor("priced") { text(R.id.finalMoneyView).isNotEmpty() }
        assertEquals("张三", text(R.id.nameView))
        assertEquals("¥ 109.60", text(R.id.finalMoneyView)) // 4 × 29.90, no delivery fee from 99, − 10.00 silver

        pay.findViewById<View>(R.id.silverCheckView).performClick()
        // Unchecking silver removes the 10.00 deduction: 4 × 29.90 = 119.60.
        waitFor("without silver") { text(R.id.finalMoneyView) == "¥ 119.60" }

        pay.findViewById<View>(R.id.addressContainerView).performClick()
        val select = next(pay, AddressSelectActivity::class.java)
        val addresses = select.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("addresses") { addresses.adapter!!.itemCount == 2 }
        addresses.row(1).performClick()
        // Pausing and resuming the pay screen lets it take up the address picked on the other
        // screen.
        screen.pause().resume()
        waitFor("picked address") { text(R.id.nameView) == "李四" }

        pay.findViewById<View>(R.id.couponContainerView).performClick()
        // turned while open: the screen is made again
        val coupons = Robolectric.buildActivity(UserSelectCouponListActivity::class.java, shadowOf(pay).nextStartedActivity).setup().recreate().get()
        val couponList = coupons.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("coupons") { couponList.adapter!!.itemCount == 2 }
        couponList.row(1).findViewById<View>(R.id.checkView).performClick() // 满100减20
        coupons.findViewById<View>(R.id.toolbarRight).performClick()
        returnFrom(pay, coupons)
        // The 20.00 coupon applies to 119.60, which leaves 99.60.
        waitFor("with coupon") { text(R.id.finalMoneyView) == "¥ 99.60" }
        assertEquals("优惠 20.00元", text(R.id.couponView))

        pay.findViewById<View>(R.id.remarksContainerView).performClick()
        val remarks = next(pay, PayRemarksActivity::class.java)
        remarks.findViewById<TextView>(R.id.editText).text = "少放辣"
        remarks.findViewById<View>(R.id.toolbarRight).performClick()
        returnFrom(pay, remarks)
        assertEquals("少放辣", text(R.id.remarksView))

        pay.findViewById<View>(R.id.deliveryContainerView).performClick()
        // Wheel value 1 selects 快递邮寄, which is sent as delivery_type 1.
        pickWheels(1)
        pay.findViewById<View>(R.id.deliveryDateContainerView).performClick()
        // The date wheels take the month, day and hour one hour from now; Calendar.MONTH starts at
        // zero, hence the plus one.
        val later = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 1) }
        pickWheels(later.get(Calendar.MONTH) + 1, later.get(Calendar.DAY_OF_MONTH), later.get(Calendar.HOUR_OF_DAY))
        waitFor("recalculated") { true }
        assertEquals("快递邮寄", text(R.id.deliveryView))
        val time = text(R.id.deliveryDateView)

        // WeChat (checked first) is not installed: nothing is ordered
        pay.findViewById<View>(R.id.payView).performClick()
        waitFor("no WeChat") { lastToast() == "未安装微信" }
        // No order may exist on the server after the WeChat failure.
        assertEquals(0, serverData(mobile, "/api/personal/order?type=0&page=1").asJsonArray.size())

        // with Alipay on the device the order is placed, and Alipay leaves it unpaid
        shadowOf(pay.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.eg.android.AlipayGphone"; applicationInfo = ApplicationInfo().apply { packageName = "com.eg.android.AlipayGphone" }
        })
        pay.findViewById<View>(R.id.alipayCheckedView).performClick()
        pay.findViewById<View>(R.id.payView).performClick()
        waitFor("Alipay answered") { lastToast() == "支付失败" }
        val order = serverData(mobile, "/api/personal/order?type=0&page=1").asJsonArray.single().asJsonObject
        assertEquals("0", order["order_status"].asString)
        val detail = serverData(mobile, "/api/personal/orderInfo?id=" + order["id"].asLong).asJsonObject
        // The server order must carry every choice: the picked address name, the remarks, the
        // delivery time shown, delivery type 1, the 20.0 coupon and the 99.6 total.
        assertEquals(listOf("李四", "少放辣", time, "1", "20.0", "99.6"),
            listOf("name", "remarks", "deliveryTime", "delivery_type", "coupon", "total").map { detail[it].asString })
        val goods = detail["goods"].asJsonArray.single().asJsonObject
        assertEquals("黑猪五花肉 4", goods["name"].asString + " " + goods["number"].asString)
        // Placing the order must have emptied the server cart.
        assertEquals(0, serverData(mobile, "/api/cart/cartList/list").asJsonArray.size())
    }
}
