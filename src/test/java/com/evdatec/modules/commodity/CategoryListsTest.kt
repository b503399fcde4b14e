/*
 * Opens several entries of the home page's category grid and checks what each list screen shows.
 * The soup list also covers a failed load-more page followed by a retry. The fresh and light-food
 * shops have a left subcategory list that filters the goods shown in the right list.
 */
package com.evdatec.modules.commodity

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evdatec.R
import com.evdatec.TestServer
import com.evdatec.modules.commodity.detail.FoodDetailActivity
import com.evdatec.modules.commodity.featured.FoodFeaturedListActivity
import com.evdatec.modules.commodity.tenStep.CommodityTenStepListActivity
import com.evdatec.modules.commodity.vegetableShovp.CommodityVegetableShopActivity
import com.evdatec.next
import com.evdatec.openCategory
import com.evdatec.pullUp
import com.evdatec.row
import com.evdatec.startApp
import com.evdatec.view
import com.evdatec.waitFor
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The lists the home page's category grid opens. */
@RunWith(RobolectricTestRunner::class)
class CategoryListsTest {

    /**
     * mapNotNull drops rows that have no view with this id or no text, so rows without a title
     * don't add entries.
     */
    private fun RecyclerView.texts(id: Int) =
        (0 until adapter!!.itemCount).mapNotNull { row(it).findViewById<TextView>(id)?.text?.toString() }

    @Test
    fun soupCategoryListsItsGoodsThenNoMore() {
        val main = startApp()
        main.openCategory("养生汤")
        val page = next(main, FoodFeaturedListActivity::class.java)
        val list = page.view<RecyclerView>(R.id.recyclerView)
        waitFor("goods") { list.adapter!!.itemCount == 1 }
        assertEquals("养生汤", page.view<TextView>(R.id.toolbarTitleView).text)
        assertEquals(listOf("老鸭汤"), list.texts(R.id.textView_des))

        // a failed page ends the load-more, and the next one asks again
        TestServer.shop.failNext("/api/goods")
        page.view<SmartRefreshLayout>(R.id.smartRefreshLayout).pullUp()
        // A refresh flag of false on goodsData marks the failed page as handled.
        waitFor("failed page") { page.mViewModel.goodsData.value?.refresh == false }
        // Advances the paused main looper by two seconds and runs what the failed load scheduled,
        // so the second pull starts from a settled layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        page.view<SmartRefreshLayout>(R.id.smartRefreshLayout).pullUp()
        // The retry adds the second of two goods, taking the count from 1 to 2.
        waitFor("no more") { list.adapter!!.itemCount == 2 }
        list.row(0).performClick()
        // Row 0, 老鸭汤, opens the detail screen with goods id 5101.
        assertEquals(5101L, next(page, FoodDetailActivity::class.java).mId)

        main.openCategory("精选好物")
        val featured = next(main, FoodFeaturedListActivity::class.java).view<RecyclerView>(R.id.recyclerView)
        // The featured list is compared as a set with at least three rows, so neither order nor
        // extra rows fail the check.
        waitFor("featured goods") { featured.adapter!!.itemCount >= 3 }
        assertEquals(setOf("手工芝麻酱", "特级初榨橄榄油", "古法红糖"), featured.texts(R.id.textView_des).toSet())
    }

    @Test
    fun creativeDishesListTheFeaturedRecipes() {
        val main = startApp()
        main.openCategory("创意菜")
        val page = next(main, CommodityTenStepListActivity::class.java)
        val list = page.view<RecyclerView>(R.id.recyclerView)
        // The recipe list is expected to fill exactly ten rows, with 番茄牛腩煲 first.
        waitFor("dishes") { list.adapter!!.itemCount == 10 }
        assertEquals("番茄牛腩煲", list.texts(R.id.titleTextView).first())

        list.row(0).performClick()
        assertEquals(5001L, next(page, FoodDetailActivity::class.java).mId)
    }

    @Test
    fun freshAndLightFoodShopsListGoodsBySubcategory() {
        val main = startApp()
        main.openCategory("生鲜蔬菜")
        val fresh = next(main, CommodityVegetableShopActivity::class.java)
        val left = fresh.view<RecyclerView>(R.id.leftRecyclerView)
        val right = fresh.view<RecyclerView>(R.id.rightRecyclerView)
        waitFor("vegetables") { right.adapter!!.itemCount == 2 }
        assertEquals("生鲜", fresh.view<TextView>(R.id.TextView_title).text)
        assertEquals(listOf("叶菜", "根茎"), left.texts(R.id.titleView))
        assertEquals(listOf("有机菠菜", "奶油生菜"), right.texts(R.id.textView))
        // Clicking the second subcategory (根茎) swaps the right list from two leafy vegetables to
        // one root vegetable.
        left.row(1).performClick()
        waitFor("roots") { right.adapter!!.itemCount == 1 }
        assertEquals(listOf("黄心土豆"), right.texts(R.id.textView))

        main.openCategory("轻食一族")
        val light = next(main, CommodityVegetableShopActivity::class.java)
        val lightGoods = light.view<RecyclerView>(R.id.rightRecyclerView)
        waitFor("salads") { lightGoods.adapter!!.itemCount == 1 }
        assertEquals("轻食一族", light.view<TextView>(R.id.TextView_title).text)
        assertEquals(listOf("沙拉", "轻食便当"), light.view<RecyclerView>(R.id.leftRecyclerView).texts(R.id.titleView))
        assertEquals(listOf("鸡胸肉沙拉"), lightGoods.texts(R.id.textView))
    }
}
