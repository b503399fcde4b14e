/*
 * Starts on the home page's notice flipper and opens the announcement list, which should hold two
 * entries in server order. It then opens the second entry and checks its title, time and the HTML
 * body loaded into the detail WebView.
 */
package com.evdatec.modules.announcement

import android.webkit.WebView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import com.evdatec.R
import com.evdatec.modules.announcement.detail.AnnouncementDetailActivity
import com.evdatec.modules.announcement.list.AnnouncementListActivity
import com.evdatec.modules.main.home.HomeFragment
import com.evdatec.next
import com.evdatec.row
import com.evdatec.startApp
import com.evdatec.view
import com.evdatec.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnnouncementTest {

    @Test
    fun noticeFlipperOpensTheAnnouncementsAndOneOpensItsDetail() {
        val main = startApp()
        // The flipper belongs to HomeFragment's view and gets its children only after the notices
        // arrive, so the test waits for at least one before clicking.
        val flipper = main.supportFragmentManager.fragments.first { it is HomeFragment }.requireView().findViewById<ViewFlipper>(R.id.flipperView)
        waitFor("notices") { flipper.childCount > 0 }
        flipper.performClick()
        val list = next(main, AnnouncementListActivity::class.java)
        val rows = list.view<RecyclerView>(R.id.recyclerView)
        waitFor("announcements") { rows.adapter!!.itemCount == 2 }
        // The order is part of the check: row 0 is the welcome notice and row 1 is the holiday
        // delivery notice.
        assertEquals(listOf("欢迎来到吃获品馔", "五一配送安排"), (0..1).map { rows.row(it).findViewById<TextView>(R.id.titleView).text })
        assertEquals("节假日正常配送", rows.row(1).findViewById<TextView>(R.id.descView).text)

        rows.row(1).performClick()
        val detail = next(list, AnnouncementDetailActivity::class.java)
        waitFor("detail") { detail.view<TextView>(R.id.titleView).text == "五一配送安排" }
        assertEquals("2024-04-28 09:00:00", detail.view<TextView>(R.id.timeView).text)
        // The body reaches the WebView through loadDataWithBaseURL, and the shadow records the
        // data passed in.
        assertEquals("<p>五一期间正常配送。</p>", shadowOf(detail.view<WebView>(R.id.descView)).lastLoadDataWithBaseURL.data)
    }
}
