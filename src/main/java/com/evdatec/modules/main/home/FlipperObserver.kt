/*
 * Runs the home notice ticker. create sets a click listener on the ViewFlipper that opens the
 * announcement list, then returns the observer. Each emitted list rebuilds the flipper with one
 * single-line, end-ellipsized TextView per notice title.
 */
package com.evdatec.modules.main.home

import android.content.Intent
import android.text.TextUtils
import android.util.TypedValue
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.evdatec.R
import com.evdatec.data.bean.Notice
import com.evdatec.modules.announcement.list.AnnouncementListActivity

/**
 * Flips through the notice titles; a click on them opens the announcement list.
 */
class FlipperObserver private constructor(private val fragment: HomeFragment) : Observer<List<Notice>> {

    override fun onChanged(list: List<Notice>?) {
        val flipperView = fragment.requireView().findViewById<ViewFlipper>(R.id.flipperView)
        // Each emission replaces the previous titles.
        flipperView.stopFlipping()
        // Old children must go, or titles from earlier emissions would keep rotating with the new
        // ones.
        flipperView.removeAllViews()
        list?.forEach {
            flipperView.addView(TextView(fragment.mActivity).apply {
                text = it.title
                setSingleLine()
                ellipsize = TextUtils.TruncateAt.END
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                setTextColor(ContextCompat.getColor(fragment.mActivity, R.color.color_333333))
            })
        }
        // A single title has nothing to rotate, and a null or empty list leaves the flipper
        // stopped and empty.
        if ((list?.size ?: 0) > 1) {
            flipperView.startFlipping()
        }
    }

    companion object {
        fun create(fragment: HomeFragment): Observer<List<Notice>> {
            // The listener sits on the flipper itself, so it survives removeAllViews when
            // onChanged rebuilds the children.
            fragment.requireView().findViewById<ViewFlipper>(R.id.flipperView).setOnClickListener {
                fragment.startActivity(Intent(fragment.mActivity, AnnouncementListActivity::class.java))
            }
            return FlipperObserver(fragment)
        }
    }
}
