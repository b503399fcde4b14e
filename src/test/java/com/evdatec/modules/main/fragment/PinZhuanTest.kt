/*
 * Opens the second bottom tab and checks the PinZhuanFragment: its category header, paged goods
 * list, banner and category switch. The goods list and the category list in the header are
 * separate RecyclerViews. Position 0 of the goods list is not a goods row, so names() starts at 1,
 * and every count includes that extra row: 11 means ten goods.
 */
package com.evdatec.modules.main.fragment

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.evdatec.R
import com.evdatec.modules.commodity.detail.FoodDetailActivity
import com.evdatec.next
import com.evdatec.pullUp
import com.evdatec.pullUpOffline
import com.evdatec.row
import com.evdatec.startApp
import com.evdatec.tab
import com.evdatec.waitFor
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PinZhuanTest {

    @Test
    fun categoryShowsItsBannerAndPagedGoods() {
        val main = startApp()
        main.tab(1)
        val page = main.supportFragmentManager.fragments.first { it is PinZhuanFragment } as PinZhuanFragment
        val list = page.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val categories = page.mHeaderView.findViewById<RecyclerView>(R.id.recyclerView)
        fun names() = (1 until list.adapter!!.itemCount).map { list.row(it).findViewById<TextView>(R.id.textView_title).text.toString() }
        // The first category, 肉食, is loaded by default, which gives the extra row plus ten goods.
        waitFor("肉食 goods") { list.adapter!!.itemCount == 11 }
        assertEquals(listOf("肉食", "菌类", "精品专区", "谷物"), (0..3).map { categories.row(it).findViewById<TextView>(R.id.categoryTextView).text })
        assertEquals("黑猪五花肉", names().first())

        // A page that fails is asked again by the next pull.
        page.requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).pullUpOffline()
        page.requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).pullUp()
        // The retried second page adds two goods: 13 rows, which is 12 goods.
        waitFor("page 2") { list.adapter!!.itemCount == 13 }
        assertEquals("黑椒牛仔骨", names().last())

        // The Banner's first child is its ViewPager; clicking the first page opens the goods with
        // id 1002.
        val pager = page.mHeaderView.findViewById<Banner>(R.id.bannerView).getChildAt(0) as ViewPager
        pager.getChildAt(0).performClick()
        val detail = next(main, FoodDetailActivity::class.java)
        assertEquals(1002L, detail.mId)

        categories.row(1).performClick()
        // Picking 菌类 replaces the list with the extra row plus three goods.
        waitFor("菌类 goods") { list.adapter!!.itemCount == 4 }
        assertEquals(listOf("鲜香菇", "杏鲍菇", "香格里拉松茸"), names())
    }
}
