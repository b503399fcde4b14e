/*
 * Keeps the home banner in step with the advert list it observes. On each change it hides the
 * banner when there is nothing to show. Otherwise it reloads every page, wires the page-change and
 * click handlers to this list, and restarts autoplay. BannerImageLoader and
 * BannerPageChangeListener receive this observer and reach the home screen through its fragment.
 */
package com.evdatec.modules.main.home

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import com.evdatec.R
import com.evdatec.data.bean.Advert
import com.evdatec.modules.commodity.detail.FoodDetailActivity
import com.evdatec.utils.CommonUtils
import com.youth.banner.Banner
import com.youth.banner.BannerConfig
import com.youth.banner.Transformer
import com.youth.banner.listener.OnBannerListener

/**
 * Draws the home adverts into the banner, and opens an advert when it is clicked.
 */
class BannerObserver private constructor(internal val fragment: HomeFragment) : Observer<List<Advert>> {

    override fun onChanged(list: List<Advert>?) {
        val banner = fragment.requireView().findViewById<Banner>(R.id.bannerView)
        // Null and empty lists both hide the banner, so the setup below runs only with at least
        // one advert.
        if (list.isNullOrEmpty()) {
            banner.visibility = View.GONE
            return
        }
        banner.visibility = View.VISIBLE
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
        banner.setImageLoader(BannerImageLoader(this))
        banner.setImages(list)
        // Set before start, so the play icon follows the first page too.
        banner.setOnPageChangeListener(BannerPageChangeListener(this, list))
        banner.setBannerAnimation(Transformer.ZoomOutSlide)
        banner.setDelayTime(4000)
        banner.setIndicatorGravity(BannerConfig.CENTER)
        banner.setOnBannerListener(object : OnBannerListener {
            override fun OnBannerClick(position: Int) {
                try {
                    val contentVideo = list[position].content_video
                    val contentUrl = list[position].content_url
                    // A video takes priority over content_url; an "http" address opens in the
                    // browser, and any other address must be a goods id.
                    if (!contentVideo.isNullOrBlank()) {
                        fragment.startActivity(Intent(fragment.mActivity, HomeVideoPlayActivity::class.java).putExtra("thumbnail", list[position].content_image).putExtra("video", contentVideo))
                    } else if (!contentUrl.isNullOrBlank()) {
                        // Index 0 means the address starts with "http", so https addresses also
                        // open in the browser.
                        if (contentUrl.indexOf("http") == 0) {
                            fragment.startActivity(CommonUtils.getActionViewIntent(contentUrl))
                        } else {
                            // toLong throws on anything that is not a whole number, for example
                            // "abc", and the catch below then posts 请设置正确的跳转地址.
                            fragment.startActivity(Intent(fragment.mActivity, FoodDetailActivity::class.java).putExtra("key_content", contentUrl.toLong()))
                        }
                    } else {
                        fragment.mViewModel.mainViewModel.showMessage.postValue("没有设置跳转地址")
                    }
                } catch (e: Exception) {
                    fragment.mViewModel.mainViewModel.showMessage.postValue("请设置正确的跳转地址")
                    e.printStackTrace()
                }
            }
        })
        banner.start()
    }

    companion object {
        /**
         * The constructor is private, so this factory is the only way in, and callers see just an
         * Observer.
         */
        fun create(fragment: HomeFragment): Observer<List<Advert>> = BannerObserver(fragment)
    }
}
