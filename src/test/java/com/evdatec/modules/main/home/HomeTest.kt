/*
 * Checks the home fragment's banner, notice flipper, category grid and featured floor list. It
 * then checks that tapping a goods and the two toolbar icons opens the right screens. The left
 * icon depends on login state: it opens the login screen while logged out and the member level
 * screen once logged in.
 */
package com.evdatec.modules.main.home

import android.view.View
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.evdatec.R
import com.evdatec.login
import com.evdatec.modules.commodity.detail.FoodDetailActivity
import com.evdatec.modules.search.SearchActivity
import com.evdatec.modules.user.level.UserMineLevelActivity
import com.evdatec.modules.user.login.UserLoginActivity
import com.evdatec.next
import com.evdatec.row
import com.evdatec.startApp
import com.evdatec.tab
import com.evdatec.waitFor
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Test
    fun homeShowsBannersNoticesCategoriesAndFeaturedGoodsAndItsIconsOpenTheirScreens() {
        val main = startApp()
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment }.requireView()
        val floor = home.findViewById<RecyclerView>(R.id.floorRecyclerView)
        val grid = home.findViewById<RecyclerView>(R.id.categoryRecyclerView)
        val flipper = home.findViewById<ViewFlipper>(R.id.flipperView)
        val banner = home.findViewById<Banner>(R.id.bannerView)
        // Waits on all four parts together, since each is loaded separately and none may be
        // checked before all are present.
        waitFor("home data") { floor.adapter!!.itemCount > 0 && flipper.childCount > 0 && grid.adapter!!.itemCount > 0 && banner.isShown }

        assertEquals(3, (banner.getChildAt(0) as ViewPager).adapter!!.count)
        assertEquals(listOf("新用户注册送优惠券", "满99元免配送费"), (0 until flipper.childCount).map { (flipper.getChildAt(it) as TextView).text })
        assertEquals(listOf("创意菜", "养生汤", "鲜榨果汁", "生鲜蔬菜", "轻食一族", "精选好物", "美食学院", "之于你我"),
            (0 until grid.adapter!!.itemCount).map { grid.row(it).findViewById<TextView>(R.id.textView).text })
        // The floor list holds ten featured goods, and the first is 番茄牛腩煲.
        assertEquals(10, floor.adapter!!.itemCount)
        val first = floor.row(0)
        assertEquals("番茄牛腩煲", first.findViewById<TextView>(R.id.textView).text)

        first.performClick()
        val detail = next(main, FoodDetailActivity::class.java)
        // The detail fills in its name after loading, so the test waits for the matching name.
        waitFor("detail") { detail.findViewById<TextView>(R.id.nameView).text == "番茄牛腩煲" }

        home.findViewById<View>(R.id.toolbarRight).performClick()
        // A waitFor with an always-true condition sits between each toolbar click and the check of
        // the screen it started.
        waitFor { true }
        next(main, SearchActivity::class.java)
        home.findViewById<View>(R.id.toolbarLeft).performClick()
        waitFor { true }
        next(main, UserLoginActivity::class.java)
        main.login("13800000000")
        // After login, the main screen goes back to tab 0, so the home fragment is the page shown
        // again before its left icon is tapped.
        main.tab(0)
        home.findViewById<View>(R.id.toolbarLeft).performClick()
        waitFor { true }
        next(main, UserMineLevelActivity::class.java)
    }
}
