/*
 * Re-arms auto scrolling of the topViewPager carousel with an interval of 4000 whenever its scroll
 * state changes; the other page callbacks do nothing.
 */
package com.evdatec.modules.commodity.detail

import androidx.viewpager.widget.ViewPager
import com.evdatec.R
import com.tmall.ultraviewpager.UltraViewPager

class TopPageChangeListener(
    val binder: DetailBinder
) : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {
        binder.activity.findViewById<UltraViewPager>(R.id.topViewPager).setAutoScroll(4000)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit
    override fun onPageSelected(position: Int) = Unit
}
