/*
 * Robolectric test of the user's own shows list, reached from the mine tab. It checks that another
 * account's show is left out and that the newest shows come first. A failed load-more followed by
 * a retry brings in the second page, and the toolbar action opens publishing.
 */
package com.evdatec.modules.user.show

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evdatec.R
import com.evdatec.login
import com.evdatec.mineRow
import com.evdatec.modules.show.addShow
import com.evdatec.modules.show.publish.ShowPublishActivity
import com.evdatec.modules.show.shows
import com.evdatec.newAccount
import com.evdatec.next
import com.evdatec.pullUp
import com.evdatec.pullUpOffline
import com.evdatec.startApp
import com.evdatec.view
import com.evdatec.waitFor
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserShowListTest {

    @Test
    fun myShowsListsOnlyMineAndOffersPublishing() {
        addShow(newAccount(), "别人的菜")
        val me = newAccount()
        // Eleven shows of mine in all, one more than a page holds, so a second page exists.
        repeat(9) { addShow(me, "旧菜$it") }
        addShow(me, "我的早餐")
        addShow(me, "我的晚餐", 2, "dinner.png")
        val main = startApp()
        main.login(me)
        main.mineRow("我的秀啦")
        val mine = next(main, UserShowListActivity::class.java)
        val list = mine.view<RecyclerView>(R.id.recyclerView)
        // The first page holds ten shows, newest first, so the last two added lead the list.
        waitFor("my shows") { list.shows.size == 10 && list.shows.take(2).map { it.content } == listOf("我的晚餐", "我的早餐") }

        // A page that fails ends the load-more spinner and is asked for again.
        val layout = mine.view<SmartRefreshLayout>(R.id.smartRefreshLayout)
        layout.pullUpOffline()
        layout.pullUp()
        // The retried second page holds the eleventh and last show, the oldest.
        waitFor("second page") { list.shows.size == 11 }

        mine.view<View>(R.id.toolbarRight).performClick()
        next(mine, ShowPublishActivity::class.java)
    }
}
