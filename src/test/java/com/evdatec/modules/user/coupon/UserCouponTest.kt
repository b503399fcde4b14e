/*
 * Opens the coupon list from the mine screen and checks the unused and expired tabs. It then uses
 * an unused coupon, which must finish the list and switch main to its cart tab through the
 * ToGoodCar switch. The local `list` helper finds a tab's fragment by its "type" argument once
 * that fragment has a view.
 */
package com.evdatec.modules.user.coupon

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.evdatec.R
import com.evdatec.login
import com.evdatec.mineRow
import com.evdatec.modules.main.ToGoodCar
import com.evdatec.modules.shoppingCart.ShoppingCartFragment
import com.evdatec.newAccount
import com.evdatec.next
import com.evdatec.row
import com.evdatec.startApp
import com.evdatec.waitFor
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserCouponTest {

    @Test
    fun couponsByStatusAndGoToUseOpensTheCart() {
        val main = startApp()
        main.login(newAccount())
        main.mineRow("优惠券")
        val coupons = next(main, UserCouponListActivity::class.java)
        fun list(type: Int): RecyclerView {
            // Waits until a fragment whose view exists carries the wanted type. `requireArguments`
            // throws on any fragment created without arguments.
            waitFor("tab $type") { coupons.supportFragmentManager.fragments.any { it.view != null && it.requireArguments().getInt("type") == type } }
            return coupons.supportFragmentManager.fragments.first { it.requireArguments().getInt("type") == type }.requireView().findViewById(R.id.recyclerView)
        }
        fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

        val unused = list(0)
        waitFor("unused coupons") { unused.adapter!!.itemCount == 2 }
        // Each row is checked as worth and condition joined by a space, so the layout of both
        // texts is fixed here.
        assertEquals(listOf("¥ 5.00 无门槛券", "¥ 20.00 满¥ 100.00元立减¥ 20.00元"),
            (0..1).map { unused.row(it).text(R.id.worthView) + " " + unused.row(it).text(R.id.conditionView) })

        (coupons.findViewById<TabLayout>(R.id.tabLayoutView).getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        // Clicking the third tab above must show the fragment of type 2.
        val expired = list(2)
        waitFor("expired coupons") { expired.adapter!!.itemCount == 1 }
        assertEquals("¥ 3.00", expired.row(0).text(R.id.worthView))
        // Only expired rows show failureView.
        assertTrue(expired.row(0).findViewById<View>(R.id.failureView).visibility == View.VISIBLE)

        // main screens left running by earlier tests in this JVM observe the same one-shot switch: only this one may take it
        @Suppress("UNCHECKED_CAST")
        (LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }.get(ToGoodCar.instance) as Iterable<Map.Entry<Any, Any>>)
            .map { it.value.javaClass.getDeclaredField("mOwner").apply { isAccessible = true }.get(it.value) as LifecycleOwner }
            .filter { it !== main }.forEach { ToGoodCar.instance.removeObservers(it) }
        unused.row(0).findViewById<View>(R.id.gotoUseView).performClick()
        // Position 3 of the bottom bar is the cart tab. The coupon list must also finish.
        waitFor("back to the cart") { coupons.isFinishing && main.findViewById<BottomNavigationBar>(R.id.navigationBarView).currentSelectedPosition == 3 }
        assertTrue(main.supportFragmentManager.fragments.single { it.isVisible } is ShoppingCartFragment)
        // the switch is one-shot: a main screen opened later keeps its own tab
        assertEquals(0, startApp().findViewById<BottomNavigationBar>(R.id.navigationBarView).currentSelectedPosition)
    }
}
