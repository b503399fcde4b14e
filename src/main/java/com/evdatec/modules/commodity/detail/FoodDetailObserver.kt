/*
 * Observes GoodDetail updates and writes each one into the views of FoodDetailActivity: pre-sale
 * banner and countdowns, tabs, text fields, ingredient columns, step HTML, the top media pager,
 * the collect button and the purchase buttons. It reads and changes activity state (currentTime,
 * isStart, isPreStart, index, pageSize, isFirstLoad), and some of that state gates one-time work
 * such as rearranging tabs or starting timers. Clicks and paging are handled by helper classes
 * (ShareClickListener, CollectClickListener, LoginRequiredConsumer, BuyAction,
 * TopPageChangeListener, MediaPagerAdapter). Each of them receives this observer as its
 * DetailBinder, and most also receive the current detail.
 */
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

class FoodDetailObserver(override val activity: FoodDetailActivity) : Observer<GoodDetail>, DetailBinder {
    override fun onChanged(goodDetail: GoodDetail?) {
        // A null emission is ignored and leaves every view as it was.
        goodDetail ?: return

        // Pre-sale mode is on only when advanceSale is exactly "1". Here activity.currentTime is
        // compared with advanceBegintime and advanceEndtime. For example, with begin 100 and end
        // 200, a current time of 150 takes the started branch and the countdown gets 50. A current
        // time of 80 takes the not-started branch and the countdown gets 20. A current time of 250
        // shows the status label but changes nothing else.
        if (goodDetail.advanceSale == "1") {
            activity.findViewById<TextView>(R.id.TextView_status).visibility = View.VISIBLE
            if (activity.currentTime > goodDetail.advanceBegintime) {
                //后
                if (activity.currentTime < goodDetail.advanceEndtime) {
                    // The reservation count is shown above its label on a second line.
                    activity.findViewById<TextView>(R.id.TextView_num).text = "${goodDetail.reserveCount}人\n已预约"
                    activity.findViewById<ConstraintLayout>(R.id.ConstraintLayout_no_start).visibility = View.INVISIBLE
                    activity.findViewById<ConstraintLayout>(R.id.ConstraintLayout_start).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.TextView_price).text = goodDetail.current_price?.formatMoneyShow()
                    // The end countdown is started only while activity.isStart is false. It is
                    // given the time left until advanceEndtime.
                    if (!activity.isStart) {
                        activity.initStarTimer(goodDetail.advanceEndtime - activity.currentTime)
                    }
                }
            } else {
                //前
                activity.findViewById<ConstraintLayout>(R.id.ConstraintLayout_no_start).visibility = View.VISIBLE
                // Before the sale window opens, both the add-to-cart and pay buttons are removed
                // from the layout.
                activity.findViewById<TextView>(R.id.addToShoppingCartView).visibility = View.GONE
                activity.findViewById<TextView>(R.id.payView).visibility = View.GONE
                activity.findViewById<TextView>(R.id.TextView_no_star).visibility = View.VISIBLE
                if (!activity.isPreStart) {
                    // The start countdown is started only while activity.isPreStart is false. It
                    // is given the time left until advanceBegintime.
                    activity.initPreTimer(goodDetail.advanceBegintime - activity.currentTime)
                }
            }

        } else {
            activity.findViewById<TextView>(R.id.TextView_status).visibility = View.GONE
        }
        // The pay button label depends on single. The value 1 gives one label, and any other value
        // gives the other.
        if (goodDetail.single == 1) {
            activity.findViewById<TextView>(R.id.payView).text = "一键购买"
        } else {
            activity.findViewById<TextView>(R.id.payView).text = "一键购全食材"
        }
        // The share listener is rebuilt on every emission, so it always holds the latest detail.
        activity.findViewById<ImageView>(R.id.shareView).setOnClickListener(ShareClickListener(goodDetail, this))

        LogUtils.e(goodDetail.c_id)
        // For c_id 22, 23 and 44 the tab layout is left unchanged. Every other category takes the
        // rearranging branch. Both branches show shipu_buzhou_comment and call addScrollListener.
        when (goodDetail.c_id) {
            22L, 23L, 44L -> {
                activity.findViewById<LinearLayout>(R.id.shipu_buzhou_comment).visibility = View.VISIBLE
                activity.addScrollListener()
            }
            else -> {
                activity.findViewById<LinearLayout>(R.id.shipu_buzhou_comment).visibility = View.VISIBLE
                // This runs only while activity.index is 0 and then increments it, so later
                // emissions skip it. A new tab is inserted at 0, and position 1 is removed twice.
                // For example, [A,B,C] becomes [N,A,B,C], then [N,B,C], then [N,C]. Both tab
                // layouts get the same edits.
                if (activity.index == 0) {
                    activity.findViewById<TabLayout>(R.id.tabLayoutView).addTab(
                            activity.findViewById<TabLayout>(R.id.tabLayoutView).newTab()
                                    .setText("图文介绍"), 0)
                    activity.findViewById<TabLayout>(R.id.hoverTabLayoutView).addTab(
                            activity.findViewById<TabLayout>(R.id.hoverTabLayoutView).newTab()
                                    .setText("图文介绍"), 0)
                    activity.findViewById<TabLayout>(R.id.tabLayoutView).removeTabAt(1)
                    activity.findViewById<TabLayout>(R.id.tabLayoutView).removeTabAt(1)
                    activity.findViewById<TabLayout>(R.id.hoverTabLayoutView).removeTabAt(1)
                    activity.findViewById<TabLayout>(R.id.hoverTabLayoutView).removeTabAt(1)

                    activity.findViewById<LinearLayout>(R.id.LinearLayout_detail).visibility = View.GONE
                    activity.index++
                }
                activity.addScrollListener()
            }
        }
        LogUtils.e("会员等级是:${goodDetail.grade?.grade}")
        activity.findViewById<TextView>(R.id.chip3).text = goodDetail.c_name
        activity.findViewById<TextView>(R.id.nameView).text = goodDetail.name
        activity.findViewById<TextView>(R.id.contentView).text = goodDetail.desc
        activity.findViewById<TextView>(R.id.viewCountView).text = goodDetail.look_number
        activity.findViewById<TextView>(R.id.priceView).text = goodDetail.current_price?.formatMoneyShow()
        activity.findViewById<TextView>(R.id.originPriceView).text = goodDetail.original_price?.formatMoneyShow()
        // Assigning flags replaces every other paint flag with strike-through alone.
        activity.findViewById<TextView>(R.id.originPriceView).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        // Names and amounts go into two parallel columns with the same separator, so the rows line
        // up. A null entry or field prints as the text "null".
        val valueBuilder = StringBuilder()
        val itemBuilder = StringBuilder()
        goodDetail.flavoring?.forEach {
            itemBuilder.append("${it?.name}\n\n")
            valueBuilder.append("${it?.num}${it?.unit}\n\n")
        }
        activity.findViewById<TextView>(R.id.shiPuView).text = itemBuilder.toString()
        activity.findViewById<TextView>(R.id.shiPuValueView).text = valueBuilder.toString()
        val materialValueBuilder = StringBuilder()
        val materialItemBuilder = StringBuilder()
        goodDetail.material?.forEach {
            materialItemBuilder.append("${it?.name}\n\n")
            materialValueBuilder.append("${it?.num}${it?.unit}\n\n")
        }
        activity.findViewById<TextView>(R.id.materialView).text = materialItemBuilder.toString()
        activity.findViewById<TextView>(R.id.materialValueView).text = materialValueBuilder.toString()
        // A null or blank step shows the View1 placeholder. Otherwise the step is loaded as HTML
        // with no base URL.
        if (goodDetail.step.isNullOrBlank()) {
            activity.findViewById<View>(R.id.View1).visibility = View.VISIBLE
        } else {
            activity.findViewById<WebView>(R.id.stepView).loadDataWithBaseURL(null, goodDetail.step, "text/html", "utf-8", null)

        }
        // A missing grade falls back to 0 for the grade icon.
        activity.findViewById<ImageView>(R.id.imageView11).setGradeImageResource(goodDetail.grade?.grade?.toInt() ?: 0)

        // A video, when present, comes first with type 1, followed by each image with type 0. For
        // example, a video plus 3 images gives 4 pager entries, while pageSize is 3.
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

        // The adapter is wrapped for infinite looping. Auto-scroll every 4000 ms is turned on only
        // when there is more than one image.
        activity.findViewById<UltraViewPager>(R.id.topViewPager).setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL)
        val adapter: PagerAdapter = MediaPagerAdapter(mediaList, goodDetail, this)

        activity.findViewById<UltraViewPager>(R.id.topViewPager).adapter = UltraViewPagerAdapter(adapter)

        activity.findViewById<UltraViewPager>(R.id.topViewPager).setInfiniteLoop(true)

        if ((goodDetail.image_url?.size ?: 0) > 1) {
            activity.findViewById<UltraViewPager>(R.id.topViewPager).setAutoScroll(4000)
        }
        activity.findViewById<UltraViewPager>(R.id.topViewPager).setOnPageChangeListener(TopPageChangeListener(this))
        // A house value of 0 means not collected, and any other value means collected. The first
        // emission only sets isFirstLoad. After that, each emission shows a toast for the current
        // collect state.
        if (goodDetail.house == 0) {

            if (activity.isFirstLoad) {
                ToastUtils.showShort("已取消收藏")
            } else {
                activity.isFirstLoad = true
            }

            activity.findViewById<TextView>(R.id.TextView8).text = "收藏"
            activity.findViewById<ImageView>(R.id.collectView).setImageResource(R.drawable.ic_circle_not_collected_gray)
            activity.findViewById<ImageView>(R.id.collectView).setOnClickListener(CollectClickListener(goodDetail, this))
        } else {

            if (activity.isFirstLoad) {
                ToastUtils.showShort("收藏成功")
            } else {
                activity.isFirstLoad = true
            }

            activity.findViewById<TextView>(R.id.TextView8).text = "已收藏"
            activity.findViewById<ImageView>(R.id.collectView).setImageResource(R.drawable.ic_circle_collected_pink)
            activity.findViewById<ImageView>(R.id.collectView).setOnClickListener(CollectClickListener(goodDetail, this))
        }

        // Purchase is enabled only when the first format entry has stock above 0.5. Both buttons
        // share one LoginRequiredConsumer. Cart clicks are throttled to the first tap in each 300
        // ms window. Pay goes through CommonUtils.requestUser with a BuyAction that wraps the same
        // consumer.
        if (goodDetail.format!!.size > 0 && (goodDetail.format!![0]?.stock ?: throw NullPointerException()) > 0.5) {
            val consumer = LoginRequiredConsumer<Any>(goodDetail, this)
            RxView.clicks(activity.findViewById<TextView>(R.id.addToShoppingCartView))
                    .throttleFirst(300, TimeUnit.MILLISECONDS)
                    .subscribe(consumer)
            activity.findViewById<TextView>(R.id.payView).setOnClickListener {
                CommonUtils.requestUser(activity, BuyAction(consumer))
            }
        } else {
            // When there is no stock, the sold-out label is shown and both buttons are dimmed to
            // 25% opacity.
            activity.findViewById<TextView>(R.id.TextView_sold_out).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.addToShoppingCartView).alpha = 0.25f
            activity.findViewById<TextView>(R.id.payView).alpha = 0.25f
        }
    }

}
