package com.evdatec.ext

import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/**
 * Hits are checked only on ACTION_UP. A null listener turns off its side.
 */
fun TextView.setOnCustomTouchListener(leftDrawableClickListener: View.OnClickListener? = null, rightDrawableClickListener: View.OnClickListener? = null) {
    this.setOnTouchListener(object : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    // Both drawables are checked; either hit consumes the event
                    var handled = false
                    if (leftDrawableClickListener != null) {
                        // Index 0 is the left drawable and index 2 the right one. The tap's x is
                        // taken in the view's own coordinates: with a 48 px wide drawable and
                        // paddingStart 16, a tap at x 64 or less counts.
                        val drawable = compoundDrawables[0]
                        if (drawable != null
                                && event.x <= (drawable.bounds.width() + paddingStart)) {
                            leftDrawableClickListener.onClick(this@setOnCustomTouchListener)
                            handled = true
                        }
                    }
                    if (rightDrawableClickListener != null) {
                        val drawable = compoundDrawables[2]
                        if (drawable != null
                                && event.x >= (width - drawable.bounds.width() - paddingEnd)) {
                            rightDrawableClickListener.onClick(this@setOnCustomTouchListener)
                            handled = true
                        }
                    }
                    // True consumes the release, so the view's normal click does not fire. Both
                    // listeners can fire when the two hit ranges overlap.
                    return handled
                }
            }
            return false
        }
    })
}
