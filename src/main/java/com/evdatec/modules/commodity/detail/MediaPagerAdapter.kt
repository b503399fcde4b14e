/*
 * Supplies the pages of the product's top media carousel, with one inflated page for each entry in
 * urls. Each entry is cast to MediaBean; type 1 gets a video cover that opens a player when
 * tapped, and any other type gets a plain image. Each page is added to the container when created
 * and removed when destroyed. The page view itself serves as the key object, which is why
 * isViewFromObject compares by equality.
 */
package com.evdatec.modules.commodity.detail

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.evdatec.R
import com.evdatec.data.bean.GoodDetail
import com.evdatec.data.bean.MediaBean
import com.evdatec.modules.main.home.HomeVideoPlayActivity
import com.evdatec.utils.GlideUtils

/**
 * 图片轮播适配器
 */
class MediaPagerAdapter(
    private val urls: ArrayList<*>,
    private val data: GoodDetail,
    private val binder: DetailBinder
) : PagerAdapter() {
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return urls.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // An entry that is not a MediaBean throws ClassCastException here, since urls can hold
        // anything.
        val url = urls[position] as MediaBean
        return when (url.type) {
            // type 1: video
            1 -> {
                LayoutInflater.from(container.context).inflate(R.layout.layout_video_view, container, false).apply {
                    val imageView = findViewById<ImageView>(R.id.video)
                    GlideUtils.displayVideoCover(
                            binder.activity.mRequests,
                            container.context,
                            url.url,
                            imageView
                    )
                    // The player takes its cover from this entry's url but its video from
                    // data.video_url, so every video page opens the same product video.
                    imageView.setOnClickListener {
                        binder.activity.startActivity(
                            Intent(container.context as Activity, HomeVideoPlayActivity::class.java)
                                .putExtra(
                                        "thumbnail",
                                        GlideUtils.getCoverUrl(container.context as Activity, url.url ?: "")
                                )
                                .putExtra("video", data.video_url ?: "")
                        )
                    }
                    // The view must be added before it is returned, because destroyItem later
                    // removes this same object.
                    container.addView(this)
                }
            }
            // type 0: image
            0 -> {
                LayoutInflater.from(container.context).inflate(R.layout.layout_food_detail_image, container, false).apply {
                    val imageView = findViewById<ImageView>(R.id.iv_image)
                    GlideUtils.display(binder.activity.mRequests, url.url, imageView)
                    container.addView(this)
                }
            }
            else -> {
                LayoutInflater.from(container.context).inflate(R.layout.layout_food_detail_image, container, false).apply {
                    val imageView = findViewById<ImageView>(R.id.iv_image)
                    GlideUtils.display(binder.activity.mRequests, url.url, imageView)
                    container.addView(this)
                }
            }
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
