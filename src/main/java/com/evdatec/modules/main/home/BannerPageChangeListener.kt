/*
 * Shows or hides the bannerPlayView overlay as the banner pager selects a page. The overlay is
 * visible when the selected Advert has a non-blank content_video and gone otherwise. The page
 * position is used directly as an index into data, so data must line up with the positions the
 * pager reports.
 */
package com.evdatec.modules.main.home

import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.evdatec.R
import com.evdatec.data.bean.Advert

internal class BannerPageChangeListener(private val observer: BannerObserver, private val data: List<Advert>) : ViewPager.OnPageChangeListener {

    /**
     * Scroll state and offsets are ignored; only page selection drives the overlay.
     */
    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        data[position].let {
            // For example, a null or whitespace-only content_video counts as blank, so the overlay
            // is hidden.
            if (it.content_video.isNullOrBlank()) {
                // The lookup runs again for the update; if the layout has no bannerPlayView,
                // nothing changes.
                if (observer.fragment.requireView().findViewById<ImageView>(R.id.bannerPlayView) != null) {
                    observer.fragment.requireView().findViewById<ImageView>(R.id.bannerPlayView).visibility = View.GONE
                }
            } else {
                if (observer.fragment.requireView().findViewById<ImageView>(R.id.bannerPlayView) != null) {
                    observer.fragment.requireView().findViewById<ImageView>(R.id.bannerPlayView).visibility = View.VISIBLE
                }
            }
        }
    }

}
