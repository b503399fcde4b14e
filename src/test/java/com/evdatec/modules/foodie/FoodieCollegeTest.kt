/*
 * Walks from the 美食学院 category to the lesson list, into one lesson, and through posting a comment
 * that first needs a login. The list and the detail are both read as RecyclerViews. The same list
 * object is checked again after the detail opens, so its view count must already follow the visit.
 * The comment is sent twice: before login it opens the login screen, and after login it is posted.
 */
package com.evdatec.modules.foodie

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evdatec.R
import com.evdatec.login
import com.evdatec.modules.foodie.detail.FoodieCollegeDetailActivity
import com.evdatec.modules.user.login.UserLoginActivity
import com.evdatec.newAccount
import com.evdatec.next
import com.evdatec.openCategory
import com.evdatec.row
import com.evdatec.startApp
import com.evdatec.view
import com.evdatec.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FoodieCollegeTest {

    /**
     * Reads the text of one TextView in the row at a position, through the shared row helper.
     */
    private fun RecyclerView.text(position: Int, id: Int) = row(position).findViewById<TextView>(id).text.toString()

    @Test
    fun lessonOpensWithItsCommentsAndTakesOneAfterLogin() {
        val main = startApp()
        main.openCategory("美食学院")
        val college = next(main, FoodieCollegeListActivity::class.java)
        val lessons = college.view<RecyclerView>(R.id.recyclerView)
        // There are four items but only three titles: position 0 is not a lesson row, so titles
        // are read from positions 1 to 3.
        waitFor("lessons") { lessons.adapter!!.itemCount == 4 }
        assertEquals(listOf("番茄牛腩的三个秘诀", "如何挑选好米", "轻食沙拉的搭配"), (1..3).map { lessons.text(it, R.id.titleView) })
        val viewsBefore = lessons.text(1, R.id.viewCountView)

        lessons.row(1).performClick()
        val detail = next(college, FoodieCollegeDetailActivity::class.java)
        val comments = detail.view<RecyclerView>(R.id.recyclerView)
        // The detail holds two items: the lesson itself at 0 and its single comment at 1.
        waitFor("lesson") { comments.adapter!!.itemCount == 2 }
        assertEquals("番茄牛腩的三个秘诀", comments.text(0, R.id.titleView))
        assertEquals("（共1条）", comments.text(0, R.id.commentCountView))
        assertEquals("学到了", comments.text(1, R.id.contentView))
        val views = comments.text(0, R.id.viewCountView)
        // Opening the lesson must change the view count it shows, and the list behind must show
        // the same new value.
        assertNotEquals(viewsBefore, views)
        assertEquals(views, lessons.text(1, R.id.viewCountView))

        detail.view<EditText>(R.id.editTextView).setText("周末试试")
        detail.view<View>(R.id.sendView).performClick()
        next(detail, UserLoginActivity::class.java)
        main.login(newAccount(nickname = "学员"))
        detail.view<View>(R.id.sendView).performClick()
        // The third item is the new comment, placed at position 1 directly under the lesson and
        // before the older comment.
        waitFor("comment") { comments.adapter!!.itemCount == 3 }
        assertEquals("周末试试", comments.text(1, R.id.contentView))
        assertEquals("学员", comments.text(1, R.id.nameView))
        assertEquals("（共2条）", comments.text(0, R.id.commentCountView))
    }
}
