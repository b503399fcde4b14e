/*
 * Covers the show detail screens. On the image detail it checks likes, adding and deleting
 * comments, and deleting one's own show. On the video detail it checks full screen and the author
 * link. It checks comment paging on both detail kinds, and sharing to WeChat. Each test seeds the
 * server first and opens through openFromFeed, so the seeded show must be the newest.
 */
package com.evdatec.modules.show.detail

import android.content.pm.ActivityInfo
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evdatec.R
import com.evdatec.dialog.BaseDialog
import com.evdatec.dialog.NotWifiPlayVideoDialog
import com.evdatec.dialog.ShareDialog
import com.evdatec.dialogOf
import com.evdatec.login
import com.evdatec.modules.search.SearchDetailActivity
import com.evdatec.modules.show.addShow
import com.evdatec.modules.show.comment.ShowCommentDialog
import com.evdatec.modules.show.feed
import com.evdatec.modules.show.openFromFeed
import com.evdatec.modules.show.shows
import com.evdatec.newAccount
import com.evdatec.next
import com.evdatec.pullUp
import com.evdatec.pullUpOffline
import com.evdatec.row
import com.evdatec.serverCall
import com.evdatec.startApp
import com.evdatec.view
import com.evdatec.waitFor
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ShowDetailTest {

    @Test
    fun likeCommentDeleteOwnCommentsAndOwnShow() {
        val me = newAccount()
        val id = addShow(me, "晒晒午饭", 2, "lunch.png")
        val main = startApp()
        main.login(me)
        val detail = openFromFeed(main, id, ShowImageDetailActivity::class.java)
        val praise = detail.view<TextView>(R.id.praiseCountView)
        waitFor("detail") { detail.view<TextView>(R.id.titleView).text == "晒晒午饭" }
        assertEquals("0", praise.text)
        detail.view<View>(R.id.praiseContainerView).performClick()
        waitFor("liked") { praise.text == "1" }
        // The like must be stored on the server, not just shown.
        assertTrue(serverCall(me, "/api/placard/info?id=$id").contains("\"fabulous\":1"))
        detail.view<View>(R.id.praiseContainerView).performClick()
        waitFor("unliked") { praise.text == "0" }

        detail.view<View>(R.id.commentContainerView).performClick()
        val comments = dialogOf(detail, ShowCommentDialog::class.java)
        // Each comment is awaited at the top of the list before the next is sent, so the list ends
        // as 第三条, 第二条, 第一条.
        for (text in listOf("第一条", "第二条", "第三条")) {
            comments.requireView().findViewById<EditText>(R.id.editTextView).setText(text)
            comments.requireView().findViewById<View>(R.id.sendView).performClick()
            waitFor("comment $text") { comments.adapter.data.firstOrNull()?.content == text }
        }
        assertEquals("3", detail.view<TextView>(R.id.commentCountView).text)
        val rows = comments.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Each pass deletes row 0, the newest. The first pass removes 第三条, leaving two; the second
        // removes 第二条, leaving one.
        for (left in listOf(listOf("第二条", "第一条"), listOf("第一条"))) {
            rows.row(0).findViewById<View>(R.id.deleteView).performClick()
            waitFor("deleted on the server") {
                // Counts the "content" keys in the raw reply. Splitting on n occurrences yields n
                // + 1 pieces, hence the −1.
                serverCall(me, "/api/placard/commentList?id=$id&page=1").split("\"content\"").size - 1 == left.size
            }
            // Waits until the view model is done loading, so the dialog's list has taken the
            // server's answer before it is compared.
            waitFor("answer handled") { detail.mViewModel.loading.value == false }
            assertEquals(left, comments.adapter.data.map { it.content })
        }

        detail.view<View>(R.id.moreView).performClick()
        detail.view<View>(R.id.deleteView).performClick()
        dialogOf(detail, BaseDialog::class.java).requireView().findViewById<View>(R.id.sureButtonView).performClick()
        waitFor("deleted") { detail.isFinishing }
        // The detail's result code and intent are handed to main by hand, and that result makes
        // the feed reload.
        shadowOf(main).receiveResult(detail.intent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        val list = feed(main).findViewById<RecyclerView>(R.id.recyclerView)
        // `isNotEmpty` keeps a feed that has not loaded yet from passing this check by having no
        // rows.
        waitFor("feed reloaded") { list.shows.isNotEmpty() && list.shows.none { it.id == id } }
    }

    @Test
    fun videoShowPlaysFullScreenAndLeadsToItsAuthor() {
        val id = addShow(newAccount(nickname = "作者乙"), "十秒煎蛋", 3, "egg.mp4,egg.png")
        val detail = openFromFeed(startApp(), id, ShowVideoDetailActivity::class.java)
        // On the video detail, the non-Wi-Fi prompt must be confirmed before the player is used.
        dialogOf(detail, NotWifiPlayVideoDialog::class.java).requireView().findViewById<View>(R.id.sureButtonView).performClick()
        val player = detail.view<StandardGSYVideoPlayer>(R.id.videoPlayerView)
        assertEquals(View.GONE, detail.view<View>(R.id.imageView22).visibility)

        // Full screen switches the activity to landscape, and the player's current player is then
        // the full-screen one.
        player.fullscreenButton.performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.requestedOrientation)
        assertTrue(player.currentPlayer.isIfCurrentIsFullscreen)
        // Back first leaves full screen: the activity returns to portrait, its own player is
        // current again, and the activity does not finish.
        detail.onBackPressed()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.requestedOrientation)
        assertTrue(player.currentPlayer === player && !detail.isFinishing)

        detail.view<View>(R.id.avatarView).performClick()
        val shows = next(detail, SearchDetailActivity::class.java)
        waitFor("author's shows") { shows.view<RecyclerView>(R.id.RecyclerView_person).shows.map { it.id } == listOf(id) }
    }

    @Test
    fun commentsLoadTheirNextPageBelowTheFirstAfterAFailedOne() {
        val me = newAccount()
        // Runs the same checks on both detail kinds. The video kind is given a video URL and an
        // image URL.
        for ((type, cls) in listOf(2 to ShowImageDetailActivity::class.java, 3 to ShowVideoDetailActivity::class.java)) {
            val id = addShow(me, "十二条评论", type, if (type == 2) "c.png" else "c.mp4,c.png")
            // Twelve comments: a first page of 10, then a second page of 2.
            repeat(12) { serverCall(me, "/api/placard/comment", "pid" to id, "content" to "评论$it") }
            val detail = openFromFeed(startApp(), id, cls)
            waitFor("detail") { detail.view<TextView>(R.id.commentCountView).text == "12" }
            detail.view<View>(R.id.commentContainerView).performClick()
            val comments = dialogOf(detail, ShowCommentDialog::class.java)
            waitFor("first page") { comments.adapter.data.size == 10 }
            // The offline pull-up runs first. The later real pull-up must still add the second
            // page below the first.
            comments.requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).pullUpOffline()
            comments.requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).pullUp()
            waitFor("second page") { comments.adapter.data.size == 12 }
            // Comments are listed newest first across both pages, from 评论11 down to 评论0.
            assertEquals((11 downTo 0).map { "评论$it" }, comments.adapter.data.map { it.content })
        }
    }

    /** Opens show [id] titled [title] from the feed and shares it to WeChat friends. */
    private fun shareToWeChat(id: Long, title: String): ShowImageDetailActivity {
        val detail = openFromFeed(startApp(), id, ShowImageDetailActivity::class.java)
        waitFor("detail") { detail.view<TextView>(R.id.titleView).text == title }
        detail.view<View>(R.id.RelativeLayout_share).performClick()
        // The share button must have opened a ShareDialog as the newest dialog, or the cast fails.
        val dialog = ShadowDialog.getLatestDialog() as ShareDialog
        dialog.findViewById<View>(R.id.share_wx).performClick()
        // Choosing the WeChat target closes the dialog whether or not anything is sent.
        assertTrue(!dialog.isShowing)
        return detail
    }

    @Test
    fun shareAShowToWeChatGoesThroughTheSdk() {
        // A text-only show has no image to share: nothing is sent, and nothing crashes.
        val text = shareToWeChat(addShow(newAccount(), "只写几句话"), "只写几句话")
        waitFor("share dropped") { true }
        assertNull(shadowOf(text).nextStartedActivity)

        val detail = shareToWeChat(addShow(newAccount(), "分享一盘菜", 2, "share.png"), "分享一盘菜")
        // No WeChat is installed here: the SDK refuses the request, and no WeChat screen opens.
        waitFor("sent to the SDK") {
            // This log line under the SDK's tag shows the request reached the WeChat SDK.
            ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").any { it.msg.contains("sendReq failed") }
        }
        assertNull(shadowOf(detail).nextStartedActivity)
    }
}
