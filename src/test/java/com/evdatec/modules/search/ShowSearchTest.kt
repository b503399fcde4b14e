/*
 * Seeds the test server with two accounts' shows, then opens show search from the feed tab's left
 * toolbar button. It checks the show results, the person results and the author page a person row
 * opens, and then pages through a query that matches eleven shows. One search field serves both
 * result lists. Clicking TextView_person or TextView_show switches between them, and the later
 * query reuses the same show list view.
 */
package com.evdatec.modules.search

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.evdatec.R
import com.evdatec.data.bean.User
import com.evdatec.modules.show.ShowListFragment
import com.evdatec.modules.show.addShow
import com.evdatec.modules.show.detail.ShowImageDetailActivity
import com.evdatec.modules.show.shows
import com.evdatec.newAccount
import com.evdatec.next
import com.evdatec.pullUp
import com.evdatec.pullUpOffline
import com.evdatec.row
import com.evdatec.startApp
import com.evdatec.tab
import com.evdatec.view
import com.evdatec.waitFor
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShowSearchTest {

    @Test
    fun searchFindsShowsAndUsersAndOpensThem() {
        // The author gets one text show and one image show (type 2). Both match the query below
        // through the author's nickname.
        val author = newAccount(nickname = "鳜鱼阿姨")
        addShow(author, "清蒸鲈鱼")
        addShow(author, "松鼠鳜鱼", 2, "fish.png")
        val cook = newAccount()
        // Eleven shows from a second account. A query for them needs a first page of 10 plus a
        // second page of 1.
        repeat(11) { addShow(cook, "糖醋排骨$it") }
        val main = startApp()
        // Tab 2 holds the ShowListFragment, and `single()` fails unless exactly one is attached.
        main.tab(2)
        main.supportFragmentManager.fragments.filterIsInstance<ShowListFragment>().single()
            .requireView().findViewById<View>(R.id.toolbarLeft).performClick()
        val search = next(main, ShowSearchActivity::class.java)
        search.view<EditText>(R.id.searchEditText).setText("鳜鱼")
        search.view<EditText>(R.id.searchEditText).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val shows = search.view<RecyclerView>(R.id.searchRecyclerView_show)
        // The author's name matches too, so both of the author's shows are found.
        waitFor("shows found") { shows.shows.map { it.content } == listOf("松鼠鳜鱼", "清蒸鲈鱼") }
        shows.row(0).performClick()
        val detail = next(search, ShowImageDetailActivity::class.java)
        waitFor("detail") { detail.view<TextView>(R.id.titleView).text == "松鼠鳜鱼" }

        // The person list is checked without a new search, so the one query above must already
        // have filled it.
        search.view<View>(R.id.TextView_person).performClick()
        val people = search.view<RecyclerView>(R.id.searchRecyclerView_person)
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf("鳜鱼阿姨"), (people.adapter as BaseQuickAdapter<User, *>).data.map { it.nickname })
        people.row(0).performClick()
        val page = next(search, SearchDetailActivity::class.java)
        assertEquals("鳜鱼阿姨", page.view<TextView>(R.id.TextView_title).text)
        // The author page lists all of the author's shows, here both seeded ones.
        waitFor("author's shows") { page.view<RecyclerView>(R.id.RecyclerView_person).shows.size == 2 }

        // Switches back to the show list before the next query, so the query refills `shows`.
        search.view<View>(R.id.TextView_show).performClick()
        search.view<EditText>(R.id.searchEditText).setText("糖醋排骨")
        search.view<EditText>(R.id.searchEditText).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("first page") { shows.shows.size == 10 }
        search.view<SmartRefreshLayout>(R.id.SmartRefreshLayout_show).pullUpOffline()
        search.view<SmartRefreshLayout>(R.id.SmartRefreshLayout_show).pullUp()
        // Results run newest first. `(10 downTo 0)` gives 11 names: the first page ends at 糖醋排骨1,
        // and the second page adds only 糖醋排骨0.
        waitFor("second page") { shows.shows.map { it.content } == (10 downTo 0).map { "糖醋排骨$it" } }
    }
}
