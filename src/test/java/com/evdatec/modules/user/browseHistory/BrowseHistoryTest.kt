/*
 * Checks that opening a goods detail records a footprint. The 足迹 list shows that goods, and its
 * row reopens the same goods by id. The toolbar's right button then clears the list both on screen
 * and on the server.
 */
package com.evdatec.modules.user.browseHistory

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evdatec.R
import com.evdatec.login
import com.evdatec.mineRow
import com.evdatec.modules.commodity.detail.FoodDetailActivity
import com.evdatec.newAccount
import com.evdatec.next
import com.evdatec.openGoods
import com.evdatec.row
import com.evdatec.serverData
import com.evdatec.startApp
import com.evdatec.view
import com.evdatec.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BrowseHistoryTest {

    @Test
    fun viewedGoodsAreListedAsFootprintsAndCleared() {
        val mobile = newAccount()
        val main = startApp()
        main.login(mobile)
        main.openGoods(3)
        main.mineRow("足迹")
        val history = next(main, UserBrowseHistoryActivity::class.java)
        val list = history.view<RecyclerView>(R.id.recyclerView)
        waitFor("footprints") { list.adapter!!.itemCount == 1 }
        assertEquals("黑猪五花肉", list.row(0).findViewById<TextView>(R.id.nameView).text.toString())
        list.row(0).performClick()
        val detail = next(history, FoodDetailActivity::class.java)
        // The detail gets its goods id from the "key_content" extra; the default of 0 would fail
        // this check.
        assertEquals(1001L, detail.intent.getLongExtra("key_content", 0))
        // The detail records the view before its answer shows, so a clear after that stays clear.
        waitFor("detail") { detail.mViewModel.detailData.value != null }

        history.view<View>(R.id.toolbarRight).performClick()
        waitFor("cleared") { list.adapter!!.itemCount == 0 }
        // The clear must also empty the server's first page of records.
        assertEquals(0, serverData(mobile, "/api/personal/record?page=1").asJsonArray.size())
    }
}
