/*
 * Drives the home screen's search from start to finish. It opens search from the home toolbar,
 * checks the hot-word chips, and runs a typed query across two result pages. It then runs a chip
 * query and opens a result's detail. Last, it reopens search to check that the history is kept,
 * and that it stays gone once cleared. Each step waits on the views the previous step changed, so
 * the steps must run in this order.
 */
package com.evdatec.modules.search

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.TimeUtils
import com.evdatec.R
import com.evdatec.modules.commodity.detail.FoodDetailActivity
import com.evdatec.modules.main.MainActivity
import com.evdatec.modules.main.home.HomeFragment
import com.evdatec.next
import com.evdatec.pullUp
import com.evdatec.pullUpOffline
import com.evdatec.row
import com.evdatec.startApp
import com.evdatec.view
import com.evdatec.waitFor
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /**
     * Clicks the right toolbar button of the attached HomeFragment and returns the SearchActivity
     * that click starts. `first` throws if no HomeFragment is attached, so the main screen must
     * already show its home fragment.
     */
    private fun MainActivity.openSearch(): SearchActivity {
        supportFragmentManager.fragments.first { it is HomeFragment }.requireView().findViewById<View>(R.id.toolbarRight).performClick()
        waitFor { true }
        return next(this, SearchActivity::class.java)
    }

    /**
     * Reads the title text of each history row in adapter order. The returned list therefore
     * follows the on-screen order, which the test expects to be newest first.
     */
    private fun SearchActivity.history(): List<String> {
        val rows = view<RecyclerView>(R.id.recyclerView)
        return (0 until rows.adapter!!.itemCount).map { rows.row(it).findViewById<TextView>(R.id.titleTextView).text.toString() }
    }

    @Test
    fun searchPagesItsResultsAndKeepsTheHistoryNewestFirstUntilCleared() {
        val main = startApp()
        val search = main.openSearch()
        val chips = search.view<ChipGroup>(R.id.chipGroupView)
        // The chips are filled in after the hot words arrive, so they are read by index only once
        // all four exist.
        waitFor("hot words") { chips.childCount == 4 }
        assertEquals(listOf("牛腩", "松茸", "大米", "沙拉"), (0..3).map { (chips.getChildAt(it) as Chip).text.toString() })

        val field = search.view<EditText>(R.id.searchEditText)
        field.setText("肉")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = search.view<RecyclerView>(R.id.searchRecyclerView)
        // The first page holds 10 results; the count of 13 checked below means the second page
        // adds 3.
        waitFor("results") { results.adapter!!.itemCount == 10 }
        // The offline pull-up comes before the real one. The list is expected to reach 13 only
        // after both, so the second page still lands after the first.
        search.view<SmartRefreshLayout>(R.id.searchSmartRefreshLayout).pullUpOffline()
        search.view<SmartRefreshLayout>(R.id.searchSmartRefreshLayout).pullUp()
        waitFor("page 2") { results.adapter!!.itemCount == 13 }

        // The history is ordered by its time to the second, so the next search comes a second later.
        val searched = TimeUtils.getNowString()
        waitFor("next second") { TimeUtils.getNowString() != searched }
        // Index 1 is the second hot word asserted above (松茸). Clicking it runs a second search,
        // which must put 松茸 ahead of 肉 in the history.
        chips.getChildAt(1).performClick()
        waitFor("松茸") { results.adapter!!.itemCount == 1 && search.history().take(2) == listOf("松茸", "肉") }
        assertEquals("香格里拉松茸", results.row(0).findViewById<TextView>(R.id.textView).text)
        results.row(0).performClick()
        // Clicking a result row opens FoodDetailActivity with that row's goods id in mId.
        assertEquals(2003L, next(search, FoodDetailActivity::class.java).mId)

        // A new search screen opened from the same main screen must still show the history written
        // by the first one.
        val again = main.openSearch()
        waitFor("kept history") { again.view<View>(R.id.historyContainerView).isShown }
        assertEquals(listOf("松茸", "肉"), again.history().take(2))
        again.view<View>(R.id.clearHistoryView).performClick()
        // Clearing hides the history container. The hot words are awaited again because the screen
        // reloads them after the clear.
        waitFor("cleared") { again.view<View>(R.id.historyContainerView).visibility == View.GONE }
        waitFor("hot words") { again.view<ChipGroup>(R.id.chipGroupView).childCount == 4 }
        // Yet another search screen must also open with the history hidden once its hot words
        // load. This shows the clear reached the stored history, not just the one screen's views.
        assertEquals(View.GONE, main.openSearch().also { s -> waitFor("hot words") { s.view<ChipGroup>(R.id.chipGroupView).childCount == 4 } }
            .view<View>(R.id.historyContainerView).visibility)
    }
}
