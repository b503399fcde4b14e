/*
 * Reaches the goods detail screen from the home page's featured floor and from its banner, and
 * checks what each kind of goods shows. A dish has a video page, recipe goods have material and
 * step tabs, and presale goods show a countdown. Detail visits are checked in the Mine screen's
 * footprints, and the collect toggle in My Collection. The featured helper returns to tab 0 before
 * each click, so it can be called again after earlier screens were opened.
 */
package com.evdatec.modules.commodity.detail

import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.evdatec.R
import com.evdatec.login
import com.evdatec.mineRow
import com.evdatec.modules.main.MainActivity
import com.evdatec.modules.main.home.HomeFragment
import com.evdatec.modules.main.home.HomeVideoPlayActivity
import com.evdatec.modules.user.browseHistory.UserBrowseHistoryActivity
import com.evdatec.modules.user.collect.UserCollectActivity
import com.evdatec.newAccount
import com.evdatec.next
import com.evdatec.row
import com.evdatec.startApp
import com.evdatec.tab
import com.evdatec.view
import com.evdatec.waitFor
import com.google.android.material.tabs.TabLayout
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FoodDetailTest {

    /**
     * first throws when no HomeFragment is attached; the returned view is the fragment's root.
     */
    private fun MainActivity.home() = supportFragmentManager.fragments.first { it is HomeFragment }.requireView()

    /** Opens the home page's featured goods at [position] and waits for its detail. */
    private fun MainActivity.featured(position: Int): FoodDetailActivity {
        tab(0)
        val floor = home().findViewById<RecyclerView>(R.id.floorRecyclerView)
        // The floor fills asynchronously. Waiting for more rows than position makes sure
        // row(position) exists.
        waitFor("featured goods") { floor.adapter!!.itemCount > position }
        floor.row(position).performClick()
        // The detail counts as loaded once its name text is non-empty.
        return next(this, FoodDetailActivity::class.java).also { d -> waitFor("detail") { d.text(R.id.nameView).isNotEmpty() } }
    }

    private fun FoodDetailActivity.text(id: Int) = view<TextView>(id).text.toString()
    private fun FoodDetailActivity.tabs() = view<TabLayout>(R.id.tabLayoutView).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }
    /**
     * A ViewPager creates its pages while being measured, so an exact 1080×800 measure makes the
     * top pages exist. The lookup is null when no page has the video view.
     */
    private fun FoodDetailActivity.videoPage() = view<ViewPager>(R.id.topViewPager)
        .apply { measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(800, EXACTLY)) }.findViewById<View>(R.id.video)
    /**
     * Unlike the list helpers in other tests, this one throws if a row lacks the view.
     */
    private fun RecyclerView.texts(id: Int) = (0 until adapter!!.itemCount).map { row(it).findViewById<TextView>(id).text.toString() }

    @Test
    fun detailShowsMediaTabsAndCommentsAndRecordsTheFootprint() {
        val main = startApp()
        main.login(newAccount())
        val stew = main.featured(0)
        assertEquals("番茄牛腩煲", stew.text(R.id.nameView))
        assertEquals(listOf("图文介绍", "评论"), stew.tabs())
        val comments = stew.view<RecyclerView>(R.id.commentRecyclerView)
        waitFor("comments") { comments.adapter!!.itemCount == 1 }
        assertEquals(listOf("汤汁浓郁，孩子很爱吃"), comments.texts(R.id.contentView))
        stew.videoPage().performClick()
        // Clicking the video page opens the player with the goods' video path (g5001.mp4 for id
        // 5001) as its extra.
        assertTrue(next(stew, HomeVideoPlayActivity::class.java).intent.getStringExtra("video")!!.endsWith("/files/g5001.mp4"))

        val soup = main.featured(1)
        assertEquals(listOf("食谱", "步骤", "评论"), soup.tabs())
        // Each material name and amount is followed by a blank line, so two entries give
        // "老鸭\n\n酸萝卜\n\n" and "1只\n\n200g\n\n".
        assertEquals("老鸭\n\n酸萝卜\n\n" to "1只\n\n200g\n\n", soup.text(R.id.materialView) to soup.text(R.id.materialValueView))
        assertTrue(shadowOf(soup.view<WebView>(R.id.stepView)).lastLoadDataWithBaseURL.data.contains("老鸭焯水"))
        // This recipe goods has no video, so its top pager holds no video view.
        assertNull(soup.videoPage())

        main.mineRow("足迹")
        val footprints = next(main, UserBrowseHistoryActivity::class.java).view<RecyclerView>(R.id.recyclerView)
        waitFor("footprints") { footprints.adapter!!.itemCount == 2 }
        // Footprints list the most recent visit first: the soup, opened second, comes before the
        // stew.
        assertEquals(listOf("老鸭汤", "番茄牛腩煲"), footprints.texts(R.id.nameView))
    }

    @Test
    fun presaleGoodsCountsDownToItsEnd() {
        val main = startApp()
        val banner = main.home().findViewById<Banner>(R.id.bannerView)
        val pages = banner.getChildAt(0) as ViewPager
        waitFor("banners") { banner.isShown && (pages.adapter?.count ?: 0) > 1 }
        (pages.adapter!!.instantiateItem(pages, 1) as View).performClick()
        val detail = next(main, FoodDetailActivity::class.java)
        // The countdown text is filled after load; an ending of 天 marks it as set.
        waitFor("countdown") { detail.text(R.id.TextView_day).endsWith("天") }
        assertEquals("香格里拉松茸", detail.text(R.id.nameView))
        assertTrue(detail.view<View>(R.id.TextView_status).isShown && detail.view<View>(R.id.ConstraintLayout_start).isShown)
        // The new presale goods has no bookings yet, so the count reads 0人.
        assertEquals("0人\n已预约", detail.text(R.id.TextView_num))
        assertEquals("6天", detail.text(R.id.TextView_day))
    }

    @Test
    fun collectedGoodsIsListedInMyCollectionUntilUncollected() {
        val main = startApp()
        main.login(newAccount())
        val detail = main.featured(0)
        assertEquals("收藏", detail.text(R.id.TextView8))
        detail.view<View>(R.id.collectView).performClick()
        // The label flips from 收藏 to 已收藏 once the server has accepted the collect.
        waitFor("collected") { detail.text(R.id.TextView8) == "已收藏" }

        main.mineRow("我的收藏")
        val collected = next(main, UserCollectActivity::class.java)
        val list = collected.view<RecyclerView>(R.id.recyclerView)
        waitFor("collection") { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("番茄牛腩煲"), list.texts(R.id.IDtextView))
        list.row(0).performClick()
        val again = next(collected, FoodDetailActivity::class.java)
        // The detail opened from the collection must show the collected state again, which
        // confirms it was read back from the server.
        waitFor("detail") { again.text(R.id.TextView8) == "已收藏" }
        again.view<View>(R.id.collectView).performClick()
        waitFor("uncollected") { again.text(R.id.TextView8) == "收藏" }

        main.mineRow("我的收藏")
        val emptied = next(main, UserCollectActivity::class.java)
        // An empty list looks the same before and after loading, so the test waits for the collect
        // data to arrive before asserting zero rows.
        waitFor("collection again") { emptied.mViewModel.refreshCollectData.value != null }
        assertEquals(0, emptied.view<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }
}
