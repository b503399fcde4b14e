/*
 * Shows one product's detail screen, for the id taken from the launching intent, and keeps its
 * view model's live data wired to observers. onCreate reads the id and registers observers on
 * detailData, addCardOk and commentData before asking the view model to load, so the first result
 * is not missed. The observers receive this activity, whose public members include
 * addScrollListener, share and the two timer starters. Scroll position drives the toolbar's fade
 * and a hover copy of the tab strip. Lifecycle callbacks pause, resume and release the player,
 * guided by isPlay and isPause, and cancel the shared countdown.
 */
package com.evdatec.modules.commodity.detail

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.evdatec.KEY_BOTTOM_SELECT_POSITION
import com.evdatec.R
import com.evdatec.VALUE_BOTTOM_POSITION_CART
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.data.bean.GoodDetail
import com.evdatec.dialog.ShareDialog
import com.evdatec.dialog.SkuDialog
import com.evdatec.ext.setTranslucentTheme
import com.evdatec.ext.setupActionBar
import com.evdatec.modules.main.MainActivity
import com.evdatec.utils.WxShareUtils
import com.google.android.material.tabs.TabLayout
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import kotlinx.android.synthetic.main.food_detail_activity.*

class FoodDetailActivity : BaseViewModelActivity<FoodDetailViewModel>(FoodDetailViewModel::class.java) {
    // Seconds since the epoch, captured once when the activity object is built.
    var currentTime = System.currentTimeMillis() / 1000

    // Stays 0 when the intent carries no "key_content" extra, and 0 is then passed to getData.
    var mId: Long = 0

    // Holds whichever countdown was started last; initStarTimer and initPreTimer both assign it,
    // and onDestroy cancels it and clears both start flags.
    private var timer: CountDownTimer? = null

    var mSkuDialog: SkuDialog? = null

    // Assigned in onCreate; any use before that throws because the property is lateinit.
    private lateinit var orientationUtils: OrientationUtils

    var isStart = false

    var isPreStart = false

    // Guards both the player release in onDestroy and forwarding in onConfigurationChanged.
    private var isPlay = false

    private var isPause = false

    var index = 0

    private var videoPlayerView: StandardGSYVideoPlayer? = null

    var isFirstLoad = false

    var pageSize = 0

    var videoNumber = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.food_detail_activity)
        setTranslucentTheme()
        setupActionBar(R.id.toolbar) {
            title = ""
        }
        // The helper is built with auto-rotation turned off.
        orientationUtils = OrientationUtils(this, videoPlayerView)
        orientationUtils.setEnable(false)
        intent?.apply {
            mId = getLongExtra("key_content", 0)
        }
        // Runs 100 ms after posting, so the hover strip starts hidden; the scroll listener shows
        // it later.
        hoverTabLayoutView.postDelayed(
                {
                    hoverTabLayoutView.visibility = View.GONE
                },
                100
        )
        // Changes the shared default toast maker, so it affects toasts shown by ToastUtils
        // anywhere in the app.
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
        topContainerView.setBackgroundColor(Color.WHITE)
        // Alpha 0 makes the white bar fully transparent until scrolling raises it.
        topContainerView.background.alpha = 0
        mViewModel.detailData.observe(this, FoodDetailObserver(this))
        mViewModel.addCardOk.observe(this, Observer<Boolean> {
            mSkuDialog?.dismiss()
        })
        mViewModel.commentData.observe(this, CommentObserver(this))
        mViewModel.getData(mId)
        cartView.setOnClickListener {
            // Opens the main screen with the cart tab selected.
            startActivity(Intent(this, MainActivity::class.java).putExtra(KEY_BOTTOM_SELECT_POSITION, VALUE_BOTTOM_POSITION_CART))
        }
    }


    // When the keyboard closes (height 0) and the dialog reports no number, the count is reset to
    // 1, so it is never left empty.
    val mOnSoftInputChangedListener = object : KeyboardUtils.OnSoftInputChangedListener {
        override fun onSoftInputChanged(height: Int) {
            if (height == 0) {
                if (mSkuDialog?.getNumber() == null) {
                    mSkuDialog?.setNumber(1)
                }
            }
        }
    }


    // Loads the first product image as a bitmap and shares a web link with the name and
    // description only after the image arrives.
    fun share(type: Int, detail: GoodDetail) {
        // 0 shares to a chat, 1 to the moments timeline
        val shareType = if (type == ShareDialog.TYPE_WX) 0 else 1
        Glide.with(this)
                .asBitmap()
                .load(detail.image_url?.get(0))
                .into(object : SimpleTarget<Bitmap?>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                        WxShareUtils.shareWeb(this@FoodDetailActivity, "YOUR_WECHAT_APP_ID", detail.name, detail.desc, "https://a.app.qq.com/o/simple.jsp?pkgname=com.evdatec&fromcase=40002", resource, shareType)
                    }
                })
    }

    // Installs a listener that ignores every scroll, which stops the fade and hover-strip updates.
    private fun removeScrollListener() {
        scrollView.setOnScrollChangeListener(
                NestedScrollView.OnScrollChangeListener { _, _, _, _, _ -> }
        )
    }

    fun addScrollListener() {
        scrollView.setOnScrollChangeListener(
                object : NestedScrollView.OnScrollChangeListener {
                    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                        // Integer maths; with goodCardView.top 600 and bar height 100, scrollY 250
                        // gives 255*250/500 = 127, and scrollY 700 gives 357, which is clamped to
                        // 255. A zero divisor would throw.
                        val alpha = 255 * scrollY / (goodCardView.top - topContainerView.height)
                        topContainerView.background.alpha = if (alpha > 255) 255 else alpha
                        //此处进行简单判断, 实现根据滚动位置动态改变界面UI
                        if (hoverTabLayoutView.visibility != View.VISIBLE) {
                            // The show and hide thresholds use different reference edges, so the
                            // strip does not flicker at a single boundary.
                            if (scrollY > shipu_buzhou_comment.top - topContainerView.bottom) {
                                hoverTabLayoutView.visibility = View.VISIBLE
                            }
                        } else {
                            if (scrollY <= shipu_buzhou_comment.top - hoverTabLayoutView.top) {
                                hoverTabLayoutView.visibility = View.GONE
                            }
                        }
                    }
                }
        )
        // Choosing a tab on the inline strip scrolls to its section and then selects the same
        // position on the hover strip. The hover strip's listener selects back, and because that
        // tab is already selected the call does not trigger onTabSelected again, so the loop ends.
        tabLayoutView.addOnTabSelectedListener(
                object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab?> {
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        tabSelected(tabLayoutView, tab)
                        hoverTabLayoutView.getTabAt(tabLayoutView.selectedTabPosition)?.select()
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {
                    }

                    override fun onTabReselected(tab: TabLayout.Tab?) {
                    }
                }
        )
        // A tab chosen on the hover strip is only mirrored; the inline strip's listener then does
        // the scrolling.
        hoverTabLayoutView.addOnTabSelectedListener(
                object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab?> {
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        tabLayoutView.getTabAt(hoverTabLayoutView.selectedTabPosition)?.select()
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {
                    }

                    override fun onTabReselected(tab: TabLayout.Tab?) {
                    }
                }
        )
    }


    // Positions 0, 1 and 2 map to the recipe, step and comment sections; any other position
    // scrolls nowhere.
    private fun tabSelected(tabLayout: TabLayout, tab: TabLayout.Tab?) {
        when (tabLayout.selectedTabPosition) {
            0 -> {
                move(shiPuContainerView)
            }
            1 -> {
                move(stepView)
            }
            2 -> {
                move(commentContainerView)
            }
        }
    }


    // Scrolls so the target's top lands just under the hover strip; a target at screen y 900 with
    // a strip bottom of 150 scrolls by 750.
    private fun move(goalView: View) {
        val hoverTabLocation = IntArray(2)
        hoverTabLayoutView.getLocationOnScreen(hoverTabLocation)


        val goalLocation = IntArray(2)

        goalView.getLocationOnScreen(goalLocation)

        scrollView.smoothScrollBy(0, goalLocation[1] - hoverTabLayoutView.bottom)
    }


    // Returns to portrait first; if the player was showing full screen, leaving full screen uses
    // up the back press.
    override fun onBackPressed() {
        orientationUtils.backToProtVideo()
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }

    // Pauses the video before the base pause and then records the paused state that
    // onConfigurationChanged checks.
    override fun onPause() {
        videoPlayerView?.currentPlayer?.onVideoPause()
        super.onPause()
        isPause = true
    }

    override fun onResume() {
        videoPlayerView?.currentPlayer?.onVideoResume(false)
        super.onResume()
        isPause = false
    }


    // Cancels the countdown before teardown so later ticks cannot reach destroyed views.
    override fun onDestroy() {
        if (timer != null) {
            timer?.cancel()
            timer = null
            isStart = false
            isPreStart = false
        }
        KeyboardUtils.unregisterSoftInputChangedListener(window)
        mSkuDialog?.dismiss()
        super.onDestroy()
        if (isPlay) {
            videoPlayerView?.currentPlayer?.release()
        }
        if (orientationUtils != null) orientationUtils.releaseListener()
    }

    // Only a playing, unpaused video reacts to rotation.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (isPlay && !isPause) {
            videoPlayerView?.onConfigurationChanged(this, newConfig, orientationUtils, true, true)
        }
    }


    // Counts down time seconds, ticking every second, and closes the screen when it ends. For
    // 90061000 ms left, the tick shows 1 day, 1 hour, 1 min and 1 s. Int products such as 86400000
    // still fit in Int.
    fun initStarTimer(time: Long) {
        isStart = true
        timer = object : CountDownTimer(time * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (!isFinishing) {
                    // Each step subtracts the larger units already taken, leaving the remainder
                    // for the next.
                    val day = millisUntilFinished / (1000 * 60 * 60 * 24)
                    val hour = (millisUntilFinished - day * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60)
                    val min = (millisUntilFinished - day * (1000 * 60 * 60 * 24) - hour * (1000 * 60 * 60)) / (1000 * 60)
                    val second = (millisUntilFinished - day * (1000 * 60 * 60 * 24) - hour * (1000 * 60 * 60) - min * (1000 * 60)) / 1000
                    TextView_day.text = day.toString() + "天"
                    TextView_hour_star.text = hour.toString()
                    TextView_min_star.text = min.toString()
                    TextView_second_star.text = second.toString()
                }
            }

            override fun onFinish() {
                finish()
            }
        }
        timer?.start()
    }

    // Shows only hours, minutes and seconds; hours are the remainder after whole days, so 25 hours
    // left shows as 1. When it ends, the data is reloaded so detailData emits again.
    fun initPreTimer(time: Long) {
        isPreStart = true
        timer = object : CountDownTimer(time * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (!isFinishing) {
                    val day = millisUntilFinished / (1000 * 60 * 60 * 24)
                    val hour = (millisUntilFinished - day * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60)
                    val min = (millisUntilFinished - day * (1000 * 60 * 60 * 24) - hour * (1000 * 60 * 60)) / (1000 * 60)
                    val second = (millisUntilFinished - day * (1000 * 60 * 60 * 24) - hour * (1000 * 60 * 60) - min * (1000 * 60)) / 1000
                    TextView_hour.text = hour.toString()
                    TextView_min.text = min.toString()
                    TextView_second.text = second.toString()
                }
            }

            override fun onFinish() {
                mViewModel.getData(mId)
            }
        }
        timer?.start()
    }
}
