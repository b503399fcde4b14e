/*
 * Holds show helpers used by other test files, plus the feed tests. The helpers create shows
 * through the server API, read the Show beans behind a quick adapter, open the feed tab, and open
 * a feed row. The tests check that the feed's second page matches the server's page 2, that a show
 * published with a picked image comes first, and that an author's page opens from a feed avatar
 * and from a detail screen.
 */
package com.evdatec.modules.show

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.evdatec.R
import com.evdatec.TestServer
import com.evdatec.data.bean.Show
import com.evdatec.login
import com.evdatec.modules.main.MainActivity
import com.evdatec.modules.search.SearchDetailActivity
import com.evdatec.modules.show.detail.ShowImageDetailActivity
import com.evdatec.modules.show.publish.ShowPublishActivity
import com.evdatec.newAccount
import com.evdatec.next
import com.evdatec.pullUp
import com.evdatec.pullUpOffline
import com.evdatec.row
import com.evdatec.serverCall
import com.evdatec.serverData
import com.evdatec.startApp
import com.evdatec.tab
import com.evdatec.view
import com.evdatec.waitFor
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

/** Creates a show of [mobile]'s on the server (type 1 text, 2 images, 3 video); returns its id. */
fun addShow(mobile: String, content: String, type: Int = 1, urls: String = ""): Long =
    Regex("\"id\":(\\d+)").find(serverCall(mobile, "/api/placard/add", "content" to content,
        "end_content" to "", "look_type" to type, "content_url" to urls))!!.groupValues[1].toLong()

/**
 * Casts the adapter to a quick adapter of Show and returns its backing data. This works only on
 * lists bound to such an adapter. The generic type is not checked at the cast, so a wrong element
 * type fails later, where an element is used.
 */
@Suppress("UNCHECKED_CAST")
val RecyclerView.shows get() = (adapter as BaseQuickAdapter<Show, *>).data

/**
 * Selects the feed tab, index 2, and returns the view of its one ShowListFragment.
 */
fun feed(main: MainActivity): View {
    main.tab(2)
    return main.supportFragmentManager.fragments.filterIsInstance<ShowListFragment>().single().requireView()
}

/** Opens the feed's row of show [id] (the newest) and returns the screen it starts. */
fun <T : Activity> openFromFeed(main: MainActivity, id: Long, cls: Class<T>): T {
    val list = feed(main).findViewById<RecyclerView>(R.id.recyclerView)
    // Waits until show [id] is first in the data. This holds only if it was the last show created
    // before the feed loaded.
    waitFor("show $id in the feed") { list.shows.firstOrNull()?.id == id }
    // The adapter's count also covers rows outside the data, so `itemCount − shows.size` is the
    // position of the first data row. For example, a count of 11 with 10 shows gives position 1.
    list.row(list.adapter!!.itemCount - list.shows.size).performClick()
    return next(main, cls)
}

@RunWith(RobolectricTestRunner::class)
class ShowTest {

    @Test
    fun feedLoadsMoreAndAPublishedShowComesFirst() {
        val me = newAccount()
        // Ten shows fill exactly one page, and they must come back newest first.
        repeat(10) { addShow(me, "练手菜$it") }
        val main = startApp()
        main.login(me)
        val feed = feed(main)
        val list = feed.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("first page") { list.shows.map { it.content } == (9 downTo 0).map { "练手菜$it" } }
        feed.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).pullUpOffline()
        feed.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).pullUp()
        waitFor("second page") { list.shows.size > 10 }
        // No show may be loaded twice across the two pages.
        assertEquals(list.shows.size, list.shows.map { it.id }.distinct().size)
        // The shows after the first 10 must be exactly the server's page 2, in its order.
        assertEquals(serverData(me, "/api/placard/index?page=2").asJsonArray.map { it.asJsonObject["id"].asLong },
            list.shows.drop(10).map { it.id })

        feed.findViewById<View>(R.id.toolbarRight).performClick()
        val publish = next(main, ShowPublishActivity::class.java)
        publish.view<EditText>(R.id.titleEditText).setText("我的第一道菜")
        publish.view<EditText>(R.id.contentEditText).setText("番茄炒蛋")
        publish.view<View>(R.id.addImageView).performClick()
        // Downloads an image from the test server into the cache. It is handed back as the
        // picker's result, so the publish screen sees a picked image without any gallery.
        val image = File(publish.cacheDir, "dish.png").apply { writeBytes(URL(TestServer.shop.url() + "/files/dish.png").readBytes()) }
        val media = LocalMedia().apply { path = image.path; compressPath = image.path; mimeType = "image/png" }
        shadowOf(publish).receiveResult(shadowOf(publish).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            PictureSelector.putIntentResult(arrayListOf(media)))
        publish.view<View>(R.id.toolbarRight).performClick()
        waitFor("published") { publish.isFinishing }
        // Robolectric does not hand a finished activity's result back to its caller, so it is
        // delivered to main here. That result is what makes the feed reload.
        shadowOf(main).receiveResult(publish.intent, shadowOf(publish).resultCode, null)
        waitFor("feed reloaded") { list.shows.firstOrNull()?.content == "我的第一道菜" }
        // The title field becomes the show's content, and the body field becomes end_content.
        assertEquals("番茄炒蛋", list.shows[0].end_content)
        // The single uploaded URL must serve the same bytes as the picked file.
        assertTrue(URL(list.shows[0].content_url!!.single()).readBytes().contentEquals(image.readBytes()))
    }

    @Test
    fun authorsShowsOpenFromTheFeedAndTheDetail() {
        val author = newAccount(nickname = "作者甲")
        addShow(author, "甲的第一道菜")
        val id = addShow(author, "甲的第二道菜", 2, "b.png")
        val main = startApp()
        val list = feed(main).findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("feed") { list.shows.firstOrNull()?.id == id }
        // Clicks the avatar on the first data row, which is the author's newest show.
        list.row(list.adapter!!.itemCount - list.shows.size).findViewById<View>(R.id.avatarView).performClick()
        var shows = next(main, SearchDetailActivity::class.java)
        assertEquals("作者甲", shows.view<TextView>(R.id.TextView_title).text)
        val own = listOf("甲的第二道菜", "甲的第一道菜")
        waitFor("author's shows") { shows.view<RecyclerView>(R.id.RecyclerView_person).shows.map { it.content } == own }

        // The author page's first row opens that show's detail. The detail's own avatar must lead
        // back to the same author page.
        shows.view<RecyclerView>(R.id.RecyclerView_person).row(0).performClick()
        val detail = next(shows, ShowImageDetailActivity::class.java)
        waitFor("detail") { detail.view<TextView>(R.id.titleView).text == "甲的第二道菜" }
        detail.view<View>(R.id.avatarView).performClick()
        shows = next(detail, SearchDetailActivity::class.java)
        waitFor("author's shows again") { shows.view<RecyclerView>(R.id.RecyclerView_person).shows.map { it.content } == own }
    }
}
