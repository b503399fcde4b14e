package com.evdatec.modules.commodity.detail

import android.graphics.Paint
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.viewpager.widget.PagerAdapter
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.evdatec.R
import com.evdatec.data.bean.GoodDetail
import com.evdatec.data.bean.MediaBean
import com.evdatec.ext.formatMoneyShow
import com.evdatec.ext.setGradeImageResource
import com.evdatec.utils.CommonUtils
import com.google.android.material.tabs.TabLayout
import com.jakewharton.rxbinding2.view.RxView
import com.tmall.ultraviewpager.UltraViewPager
import com.tmall.ultraviewpager.UltraViewPagerAdapter
import java.util.concurrent.TimeUnit

/**
 * Redraws the whole detail screen on every GoodDetail emission. Steps that must happen once are
 * guarded by flags on the activity (isStart, isPreStart, index, isFirstLoad).
 */
class FoodDetailObserver(override val activity: FoodDetailActivity) : Observer<GoodDetail>, DetailBinder {
    override fun onChanged(goodDetail: GoodDetail?) {
        // A null emission is ignored and leaves the current screen as it is.
        goodDetail ?: return

        if (goodDetail.advanceSale == "1") {
            (activity.findViewById<View>(R.id.TextView_status) as TextView).visibility = View.VISIBLE
            // Between begin and end it shows the reservation count and counts down to
            // advanceEndtime. After advanceEndtime neither inner branch runs, so these views keep
            // their previous state.
            if (activity.currentTime > goodDetail.advanceBegintime) {
                //后
                if (activity.currentTime < goodDetail.advanceEndtime) {
                    (activity.findViewById<View>(R.id.TextView_num) as TextView).text = "${goodDetail.reserveCount}人\n已预约"
                    (activity.findViewById<View>(R.id.ConstraintLayout_no_start) as ConstraintLayout).visibility = View.INVISIBLE
                    (activity.findViewById<View>(R.id.ConstraintLayout_start) as ConstraintLayout).visibility = View.VISIBLE
                    (activity.findViewById<View>(R.id.TextView_price) as TextView).text = goodDetail.current_price?.formatMoneyShow()
                    // Starts the end countdown only once across repeated emissions.
                    if (!activity.isStart) {
                        activity.initStarTimer(goodDetail.advanceEndtime - activity.currentTime)
                    }
                }
            } else {
                //前
                (activity.findViewById<View>(R.id.ConstraintLayout_no_start) as ConstraintLayout).visibility = View.VISIBLE
                (activity.findViewById<View>(R.id.addToShoppingCartView) as TextView).visibility = View.GONE
                (activity.findViewById<View>(R.id.payView) as TextView).visibility = View.GONE
                (activity.findViewById<View>(R.id.TextView_no_star) as TextView).visibility = View.VISIBLE
                // Starts the countdown to advanceBegintime only once.
                if (!activity.isPreStart) {
                    activity.initPreTimer(goodDetail.advanceBegintime - activity.currentTime)
                }
            }

        } else {
            (activity.findViewById<View>(R.id.TextView_status) as TextView).visibility = View.GONE
        }
        if (goodDetail.single == 1) {
            (activity.findViewById<View>(R.id.payView) as TextView).text = "一键购买"
        } else {
            (activity.findViewById<View>(R.id.payView) as TextView).text = "一键购全食材"
        }
        (activity.findViewById<View>(R.id.shareView) as ImageView).setOnClickListener(ShareClickListener(goodDetail, this))

        LogUtils.e(goodDetail.c_id)
        when (goodDetail.c_id) {
            // Both branches show the step/comment section and add the scroll listener. Only other
            // categories rewrite the tabs.
            22L, 23L, 44L -> {
                (activity.findViewById<View>(R.id.shipu_buzhou_comment) as LinearLayout).visibility = View.VISIBLE
                activity.addScrollListener()
            }
            else -> {
                (activity.findViewById<View>(R.id.shipu_buzhou_comment) as LinearLayout).visibility = View.VISIBLE
                // The index guard keeps the tab rewrite to one pass; a second pass would remove
                // more tabs. Example: [A,B,C] becomes [New,A,B,C], then [New,B,C], then [New,C].
                // Each TabLayout needs at least three tabs beforehand.
                if (activity.index == 0) {
                    (activity.findViewById<View>(R.id.tabLayoutView) as TabLayout).addTab(
                            (activity.findViewById<View>(R.id.tabLayoutView) as TabLayout).newTab()
                                    .setText("图文介绍"), 0)
                    (activity.findViewById<View>(R.id.hoverTabLayoutView) as TabLayout).addTab(
                            (activity.findViewById<View>(R.id.hoverTabLayoutView) as TabLayout).newTab()
                                    .setText("图文介绍"), 0)
                    (activity.findViewById<View>(R.id.tabLayoutView) as TabLayout).removeTabAt(1)
                    (activity.findViewById<View>(R.id.tabLayoutView) as TabLayout).removeTabAt(1)
                    (activity.findViewById<View>(R.id.hoverTabLayoutView) as TabLayout).removeTabAt(1)
                    (activity.findViewById<View>(R.id.hoverTabLayoutView) as TabLayout).removeTabAt(1)

                    (activity.findViewById<View>(R.id.LinearLayout_detail) as LinearLayout).visibility = View.GONE
                    activity.index++
                }
                activity.addScrollListener()
            }
        }
        LogUtils.e("会员等级是:${goodDetail.grade?.grade}")
        (activity.findViewById<View>(R.id.chip3) as TextView).text = goodDetail.c_name
        (activity.findViewById<View>(R.id.nameView) as TextView).text = goodDetail.name
        (activity.findViewById<View>(R.id.contentView) as TextView).text = goodDetail.desc
        (activity.findViewById<View>(R.id.viewCountView) as TextView).text = goodDetail.look_number
        (activity.findViewById<View>(R.id.priceView) as TextView).text = goodDetail.current_price?.formatMoneyShow()
        (activity.findViewById<View>(R.id.originPriceView) as TextView).text = goodDetail.original_price?.formatMoneyShow()
        (activity.findViewById<View>(R.id.originPriceView) as TextView).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        // Builds two parallel columns with one row plus a blank line per item, so names and
        // amounts line up. Example: name "Salt", num 5, unit "g" gives "Salt\n\n" and "5g\n\n". A
        // null item prints "null".
        val valueBuilder = StringBuilder()
        val itemBuilder = StringBuilder()
        goodDetail.flavoring?.forEach {
            itemBuilder.append("${it?.name}\n\n")
            valueBuilder.append("${it?.num}${it?.unit}\n\n")
        }
        (activity.findViewById<View>(R.id.shiPuView) as TextView).text = itemBuilder.toString()
        (activity.findViewById<View>(R.id.shiPuValueView) as TextView).text = valueBuilder.toString()
        val valueBuilder1 = StringBuilder()
        val itemBuilder1 = StringBuilder()
        goodDetail.material?.forEach {
            itemBuilder1.append("${it?.name}\n\n")
            valueBuilder1.append("${it?.num}${it?.unit}\n\n")
        }
        (activity.findViewById<View>(R.id.materialView) as TextView).text = itemBuilder1.toString()
        (activity.findViewById<View>(R.id.materialValueView) as TextView).text = valueBuilder1.toString()
        // A blank step shows View1 instead of loading the WebView.
        if (goodDetail.step.isNullOrBlank()) {
            (activity.findViewById<View>(R.id.View1) as View).visibility = View.VISIBLE
        } else {
            (activity.findViewById<View>(R.id.stepView) as WebView).loadDataWithBaseURL(null, goodDetail.step, "text/html", "utf-8", null)

        }
        (activity.findViewById<View>(R.id.imageView11) as ImageView).setGradeImageResource(goodDetail.grade?.grade?.toInt() ?: 0)

        // The video goes first (type 1), then the images (type 0), so page 0 is the video whenever
        // one is added.
        val mediaList = ArrayList<MediaBean>()
        if (goodDetail.video_url.isNullOrEmpty()) {
        } else {
            mediaList.add(MediaBean(goodDetail.video_url, 1))
        }
        if ((goodDetail.image_url?.size ?: 0) > 0) {
            goodDetail.image_url?.forEach {
                mediaList.add(MediaBean(it, 0))
            }
        }

        // Counts images only, not the video entry; no image list counts as none.
        activity.pageSize = goodDetail.image_url?.size ?: 0

        (activity.findViewById<View>(R.id.topViewPager) as UltraViewPager).setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL)
        // The plain adapter is wrapped by UltraViewPagerAdapter, which setInfiniteLoop relies on.
        val adapter: PagerAdapter = MediaPagerAdapter(mediaList, goodDetail, this)

        (activity.findViewById<View>(R.id.topViewPager) as UltraViewPager).adapter = UltraViewPagerAdapter(adapter)

        (activity.findViewById<View>(R.id.topViewPager) as UltraViewPager).setInfiniteLoop(true)

        // Auto-scrolls every 4000 ms, and only when there is more than one image.
        if ((goodDetail.image_url?.size ?: 0) > 1) {
            (activity.findViewById<View>(R.id.topViewPager) as UltraViewPager).setAutoScroll(4000)
        }
        (activity.findViewById<View>(R.id.topViewPager) as UltraViewPager).setOnPageChangeListener(TopPageChangeListener(this))
        if (goodDetail.house == 0) {

            // The first emission only sets the flag. Later emissions, after a collect or
            // uncollect, show the toast for the new state.
            if (activity.isFirstLoad) {
                ToastUtils.showShort("已取消收藏")
            } else {
                activity.isFirstLoad = true
            }

            (activity.findViewById<View>(R.id.TextView8) as TextView).text = "收藏"
            (activity.findViewById<View>(R.id.collectView) as ImageView).setImageResource(R.drawable.ic_circle_not_collected_gray)
            (activity.findViewById<View>(R.id.collectView) as ImageView).setOnClickListener(CollectClickListener(goodDetail, this))
        } else {

            if (activity.isFirstLoad) {
                ToastUtils.showShort("收藏成功")
            } else {
                activity.isFirstLoad = true
            }

            (activity.findViewById<View>(R.id.TextView8) as TextView).text = "已收藏"
            (activity.findViewById<View>(R.id.collectView) as ImageView).setImageResource(R.drawable.ic_circle_collected_pink)
            (activity.findViewById<View>(R.id.collectView) as ImageView).setOnClickListener(SecondCollectClickListener(goodDetail, this))
        }

        // Only the first format's stock decides availability. A stock of 0 falls below 0.5 and
        // counts as sold out. format must be non-null and its first entry non-null, or this
        // throws.
        if (goodDetail.format!!.size > 0 && (goodDetail.format!![0]?.stock ?: throw NullPointerException()) > 0.5) {
            // throttleFirst drops repeated taps within 300 ms.
            val consumer = LoginRequiredConsumer<Any>(goodDetail, this)
            RxView.clicks((activity.findViewById<View>(R.id.addToShoppingCartView) as TextView))
                    .throttleFirst(300, TimeUnit.MILLISECONDS)
                    .subscribe(consumer)
            (activity.findViewById<View>(R.id.payView) as TextView).setOnClickListener {
                CommonUtils.requestUser(activity, BuyAction(consumer))
            }
        } else {
            (activity.findViewById<View>(R.id.TextView_sold_out) as TextView).visibility = View.VISIBLE
            (activity.findViewById<View>(R.id.addToShoppingCartView) as TextView).alpha = 0.25f
            (activity.findViewById<View>(R.id.payView) as TextView).alpha = 0.25f
        }
    }

}
