/*
 * Checks both answers to the start screen's dialog. Confirming leads to MainActivity with
 * HomeFragment as the only visible fragment and the first bottom-bar position selected. Cancelling
 * finishes StartActivity without starting anything else.
 */
package com.evdatec.modules

import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.evdatec.R
import com.evdatec.TestServer
import com.evdatec.click
import com.evdatec.modules.main.MainActivity
import com.evdatec.modules.main.home.HomeFragment
import com.evdatec.startApp
import com.evdatec.waitFor
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartActivityTest {

    @Test
    fun confirmGoesToTheHomeTab() {
        val main = startApp()
        // single fails on zero or several matches, so this also asserts that exactly one tab
        // fragment is visible.
        val home = main.supportFragmentManager.fragments.single { it.isVisible }
        assertTrue(home is HomeFragment)
        // Position 0 of the bottom navigation bar is the tab that goes with HomeFragment.
        assertTrue(main.findViewById<BottomNavigationBar>(R.id.navigationBarView).currentSelectedPosition == 0)
    }

    @Test
    fun cancelClosesTheApp() {
        TestServer.shop
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // The dialog shown last is the one StartActivity opened during setup; its cancel view is
        // clicked.
        ShadowDialog.getLatestDialog().click(R.id.tv_message_cancel)
        waitFor("finish") { start.isFinishing }
        // A null next started activity proves that the cancel path launched no screen before
        // finishing.
        assertNull(shadowOf(start).nextStartedActivity)
    }
}
