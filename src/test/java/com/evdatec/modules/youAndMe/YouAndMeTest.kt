/*
 * Robolectric tests of the 之于你我 posts. They cover the user's own list, a post's detail with a
 * comment and deletion, and loading the next page after a failed one in three lists. The last test
 * publishes a post with a title, a text block and an image. Posts and comments are created through
 * direct server calls before the app starts, and lists are read from their BaseQuickAdapter data
 * rather than from their views. Screens started for a result are driven inside forResult. Results
 * from the image picker and the detail screen are delivered by hand through Robolectric's activity
 * shadow.
 */
package com.evdatec.modules.youAndMe

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.evdatec.R
import com.evdatec.TestServer
import com.evdatec.data.bean.Comment
import com.evdatec.data.bean.Yuzhi
import com.evdatec.dialog.BaseDialog
import com.evdatec.dialogOf
import com.evdatec.forResult
import com.evdatec.login
import com.evdatec.mineRow
import com.evdatec.modules.youAndMe.detail.YouAndMeDetailActivity
import com.evdatec.modules.youAndMe.edit.YouAndMeEditActivity
import com.evdatec.modules.youAndMe.edit.YouAndMeEditContentActivity
import com.evdatec.modules.youAndMe.edit.YouAndMeEditTitleActivity
import com.evdatec.modules.youAndMe.mine.YouAndMeMineActivity
import com.evdatec.newAccount
import com.evdatec.next
import com.evdatec.openCategory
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

/**
 * Gives the data list of the BaseQuickAdapter behind a RecyclerView. The cast to T is unchecked,
 * so a wrong T fails only when an element is used.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> RecyclerView.items() = (adapter as BaseQuickAdapter<T, *>).data

@RunWith(RobolectricTestRunner::class)
class YouAndMeTest {

    @Test
    fun myPostOpensTakesACommentAndIsDeleted() {
        val me = newAccount()
        // The post's content is a JSON list of blocks, each with an img and a text. This one has a
        // single block with an image.
        serverCall(me, "/api/yuzhi/add", "title" to "我的新帖", "content" to """[{"img":"pan.png","text":"新锅开锅"}]""")
        val main = startApp()
        main.login(me)
        main.mineRow("我的帖子")
        val mine = next(main, YouAndMeMineActivity::class.java)
        val list = mine.view<RecyclerView>(R.id.recyclerView)
        waitFor("my posts") { list.items<Yuzhi>().map { it.title } == listOf("我的新帖") }
        list.row(0).performClick()
        val detail = next(mine, YouAndMeDetailActivity::class.java)
        waitFor("detail") { detail.view<TextView>(R.id.TextView_title).text == "我的新帖" }
        val block = detail.view<ViewGroup>(R.id.detailContentView).getChildAt(0)
        assertEquals("新锅开锅", block.findViewById<TextView>(R.id.contentView).text)
        // The block has an image name, so its image view must be shown.
        assertEquals(View.VISIBLE, block.findViewById<View>(R.id.imageView).visibility)

        detail.view<EditText>(R.id.editTextView).setText("沙发")
        detail.view<View>(R.id.sendView).performClick()
        // The comment count label changes only after the server accepts the comment, so it marks
        // that the comment has been sent.
        waitFor("commented") { detail.view<TextView>(R.id.commentNumberView).text == "（共1条）" }
        assertEquals("沙发", detail.view<RecyclerView>(R.id.commentRecyclerView).items<Comment>()[0].content)

        detail.view<View>(R.id.deleteView).performClick()
        // Deletion goes through a confirmation dialog; only its sure button sends the delete.
        dialogOf(detail, BaseDialog::class.java).requireView().findViewById<View>(R.id.sureButtonView).performClick()
        waitFor("deleted") { detail.isFinishing }
        // The detail screen's result is handed to the list screen by hand. Even a cancelled result
        // is expected to make the list reload without the post.
        shadowOf(mine).receiveResult(detail.intent, Activity.RESULT_CANCELED, null)
        waitFor("my posts reloaded") { list.items<Yuzhi>().isEmpty() }
    }

    @Test
    fun myPostsTheCommunityAndCommentsLoadTheirNextPageAfterAFailedOne() {
        val me = newAccount()
        // Eleven posts, one more than a page; each id is read from the add answer.
        val ids = (1..11).map { serverData(me, "/api/yuzhi/add", "title" to "第${it}帖", "content" to """[{"img":"","text":"正文"}]""")
            .asJsonObject["id"].asLong }
        // Eleven comments, 评论0 to 评论10, all on the last post added, so its comments also span two
        // pages.
        repeat(11) { serverCall(me, "/api/yuzhi/comment", "pid" to ids.last(), "content" to "评论$it") }
        val main = startApp()
        main.login(me)
        main.mineRow("我的帖子")
        val mine = next(main, YouAndMeMineActivity::class.java)
        val list = mine.view<RecyclerView>(R.id.recyclerView)
        waitFor("my first page") { list.items<Yuzhi>().size == 10 }
        mine.view<SmartRefreshLayout>(R.id.smartRefreshLayout).pullUpOffline()
        mine.view<SmartRefreshLayout>(R.id.smartRefreshLayout).pullUp()
        // After the retry the list holds all eleven posts, newest first, from 第11帖 down to 第1帖.
        waitFor("my second page") { list.items<Yuzhi>().map { it.title } == (11 downTo 1).map { "第${it}帖" } }

        // Row 0 is 第11帖, the post that has the comments.
        list.row(0).performClick()
        val detail = next(mine, YouAndMeDetailActivity::class.java)
        val comments = detail.view<RecyclerView>(R.id.commentRecyclerView)
        waitFor("first comments") { comments.adapter?.itemCount == 10 }
        // The comments sit below the detail inside the refresh layout, so its content is scrolled
        // to the end before load-more is pulled.
        detail.view<SmartRefreshLayout>(R.id.smartRefreshLayout).getChildAt(0).scrollTo(0, Int.MAX_VALUE)
        detail.view<SmartRefreshLayout>(R.id.smartRefreshLayout).pullUpOffline()
        detail.view<SmartRefreshLayout>(R.id.smartRefreshLayout).pullUp()
        // Newest first across both pages: 评论10 down to 评论0, eleven in all.
        waitFor("more comments") { comments.items<Comment>().map { it.content } == (10 downTo 0).map { "评论$it" } }

        main.tab(0)
        main.openCategory("之于你我")
        val community = next(main, YouAndMeActivity::class.java)
        val posts = community.view<RecyclerView>(R.id.recyclerView)
        // The community list shows everyone's posts newest first, so the last post added leads it.
        waitFor("community first page") { posts.items<Yuzhi>().firstOrNull()?.title == "第11帖" }
        community.view<SmartRefreshLayout>(R.id.smartRefreshLayout).pullUpOffline()
        community.view<SmartRefreshLayout>(R.id.smartRefreshLayout).pullUp()
        waitFor("community second page") { posts.items<Yuzhi>().size > 10 }
        // Index 10 is the first entry of the second page, which here is 第1帖.
        assertEquals("第1帖", posts.items<Yuzhi>()[10].title)
    }

    @Test
    fun communityFromHomePublishesAPostWithTitleTextAndImage() {
        val main = startApp()
        main.login(newAccount())
        main.tab(0)
        main.openCategory("之于你我")
        val community = next(main, YouAndMeActivity::class.java)
        waitFor("posts") { community.view<RecyclerView>(R.id.recyclerView).items<Yuzhi>().isNotEmpty() }

        community.view<View>(R.id.toolbarRight).performClick()
        val edit = next(community, YouAndMeEditActivity::class.java)
        edit.view<View>(R.id.titleView).performClick()
        forResult(edit, YouAndMeEditTitleActivity::class.java) {
            it.view<EditText>(R.id.editText).setText("周末野餐")
            it.view<View>(R.id.toolbarRight).performClick()
        }
        edit.view<View>(R.id.addContainerView).performClick()
        // The add container's text action appends the first text block through the content editor.
        edit.view<View>(R.id.addContainerView).findViewById<View>(R.id.addTextView).performClick()
        forResult(edit, YouAndMeEditContentActivity::class.java) {
            it.view<EditText>(R.id.editText).setText("带上三明治")
            it.view<View>(R.id.toolbarRight).performClick()
        }

        val rows = edit.view<RecyclerView>(R.id.recyclerView)
        // A row's add view, then its text action, inserts another text block that the test deletes
        // next.
        rows.row(0).findViewById<View>(R.id.addView).performClick()
        rows.row(0).findViewById<View>(R.id.addTextView).performClick()
        forResult(edit, YouAndMeEditContentActivity::class.java) {
            it.view<EditText>(R.id.editText).setText("多余的一行")
            it.view<View>(R.id.toolbarRight).performClick()
        }
        // Deleting row 1 leaves only the first text block.
        rows.row(1).findViewById<View>(R.id.deleteView).performClick()
        waitFor("row deleted") { rows.adapter!!.itemCount == 1 }
        // The row left last shows no down arrow.
        assertEquals(View.GONE, rows.row(0).findViewById<View>(R.id.downView).visibility)
        rows.row(0).findViewById<View>(R.id.addView).performClick()
        rows.row(0).findViewById<View>(R.id.addImageView).performClick()
        // The image is fetched from the test server's files so its bytes can be compared with the
        // uploaded copy.
        val image = File(edit.cacheDir, "picnic.png").apply { writeBytes(URL(TestServer.shop.url() + "/files/picnic.png").readBytes()) }
        val media = LocalMedia().apply { path = image.path; compressPath = image.path; mimeType = "image/png" }
        // Stands in for the picture picker by returning a LocalMedia for the cached file to the
        // activity the image action started.
        shadowOf(edit).receiveResult(shadowOf(edit).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            PictureSelector.putIntentResult(arrayListOf(media)))
        edit.view<View>(R.id.toolbarRight).performClick()
        waitFor("saved") { edit.isFinishing }
        val posted = next(edit, YouAndMeActivity::class.java)
        val list = posted.view<RecyclerView>(R.id.recyclerView)
        waitFor("new post listed") { list.items<Yuzhi>().firstOrNull()?.title == "周末野餐" }
        val content = list.items<Yuzhi>()[0].content!!
        // The image block carries no text, so its text reads as an empty string.
        assertEquals(listOf("带上三明治", ""), content.map { it.text })
        // The published image must have the same bytes as the file that was picked.
        assertTrue(URL(content[1].img).readBytes().contentEquals(image.readBytes()))
    }
}
