/*
 * Opens the About Us row from the Mine screen and checks that the page's WebView was loaded with
 * the server's HTML paragraph.
 */
package com.evdatec.modules

import android.webkit.WebView
import com.evdatec.R
import com.evdatec.mineRow
import com.evdatec.next
import com.evdatec.startApp
import com.evdatec.view
import com.evdatec.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutUsTest {

    @Test
    fun aboutUsFromMineShowsTheServersText() {
        val main = startApp()
        main.mineRow("关于我们")
        val about = next(main, AboutUsActivity::class.java)
        val web = shadowOf(about.view<WebView>(R.id.webView))
        // The WebView is filled asynchronously, and the shadow's last loadDataWithBaseURL record
        // stays null until that call happens, so the test polls for it before reading its data.
        waitFor("about us") { web.lastLoadDataWithBaseURL != null }
        assertEquals("<p>吃获品馔：新鲜食材与美食内容平台。</p>", web.lastLoadDataWithBaseURL.data)
    }
}
