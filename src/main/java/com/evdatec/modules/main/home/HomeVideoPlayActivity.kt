/*
 * Player page for one video. start puts the URL, a cover and a transition flag into the intent
 * and, on Lollipop and later, launches with a shared-element animation. onCreate reads these back,
 * sets up the player and its cover, then either waits for the enter transition to end or starts
 * playback at once. Pause and resume follow the activity, and back first leaves landscape, then
 * releases all players before closing.
 */
package com.evdatec.modules.main.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.transition.Transition
import android.view.View
import android.widget.ImageView

import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.core.view.ViewCompat

import com.evdatec.R
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.modules.commodity.detail.FoodDetailViewModel
import com.evdatec.utils.GlideUtils
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.OrientationUtils

import kotlinx.android.synthetic.main.activity_play.*

/**
 * @Description: 详情 播放器
 */
@SuppressLint("NewApi")
class HomeVideoPlayActivity : BaseViewModelActivity<FoodDetailViewModel>(FoodDetailViewModel::class.java) {

    /**
     * 屏幕方向工具
     */
    private lateinit var orientationUtils: OrientationUtils

    /**
     * 用于记录上个页面传递过来的视频路径
     */
    private var mUrl = ""

    /**
     * 用于记录是否执行过场景动画
     */
    private var isTransition: Boolean = false

    private var transition: Transition? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play)

        // Orientation helper for the player view: the fullscreen button toggles through it, and
        // back checks its screenType.
        orientationUtils = OrientationUtils(this, sample_video)
        // A missing extra becomes "", so setUp never gets null.
        mUrl = intent.getStringExtra(VIDEO) ?: ""
        isTransition = intent.getBooleanExtra(TRANSITION, false)
        val imageView = ImageView(this)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // The thumbnail extra goes to GlideUtils.display with a center-cropped ImageView, which
        // then becomes the player's cover.
        GlideUtils.display(mRequests, intent.getStringExtra(THUMBNAIL), imageView)
        sample_video.setThumbImageView(imageView)
        sample_video.setUp(mUrl, true, "")
        initListener()
        initTransition()
    }

    private fun initListener() {
        sample_video.fullscreenButton.setOnClickListener { //直接横屏
            orientationUtils.resolveByClick()
        }

        //设置返回按钮
        sample_video.backButton.setOnClickListener { onBackPressed() }
    }

    // Both the intent flag and API 21 or later are needed. Otherwise there is no animation to wait
    // for, and playback starts now.
    private fun initTransition() {
        if (isTransition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The enter transition is held while the view gets the same name start paired it with,
            // so the framework can match the shared element, and then it is released.
            postponeEnterTransition()
            ViewCompat.setTransitionName(sample_video, IMG_TRANSITION)
            addTransitionListener()
            startPostponedEnterTransition()
        } else {
            sample_video.startPlayLogic()
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun addTransitionListener(): Boolean {
        // Playback waits for the shared-element transition to end. If the window has none, this
        // returns false and hooks nothing.
        transition = window.sharedElementEnterTransition
        if (transition != null) {
            transition!!.addListener(object : Transition.TransitionListener {
                override fun onTransitionEnd(transition: Transition?) {
                    sample_video.startPlayLogic()
                    // The listener removes itself after the first end, so it starts playback once.
                    transition?.removeListener(this)
                }

                override fun onTransitionResume(transition: Transition?) {
                }

                override fun onTransitionPause(transition: Transition?) {
                }

                override fun onTransitionCancel(transition: Transition?) {
                }

                override fun onTransitionStart(transition: Transition?) {
                }

            })
            return true
        } else {
            return false
        }
    }

    override fun onPause() {
        super.onPause()
        sample_video.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        sample_video.onVideoResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        orientationUtils?.let { orientationUtils.releaseListener() }
    }

    override fun onBackPressed() {
        // In landscape, back clicks the fullscreen button, whose listener calls resolveByClick and
        // turns the player back instead of leaving.
        if (orientationUtils.screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) { //先返回正常状态
            sample_video.fullscreenButton.performClick()
            return
        }

        // Callbacks are dropped and every player is released before the page closes.
        sample_video.setVideoAllCallBack(null)
        GSYVideoManager.releaseAllVideos()
        // With a transition, the default back handling runs the return animation. Without one,
        // finish waits 500 ms and then uses a fade.
        if (isTransition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.onBackPressed()
        } else {
            Handler().postDelayed({
                finish()
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out)
            }, 500)
        }
    }

    companion object {
        /**
         * These two are public so callers can share the extra key and the shared-element name. The
         * other two keys are private, so only start writes them.
         */
        val TRANSITION = "TRANSITION"
        val IMG_TRANSITION = "IMG_TRANSITION"
        private val THUMBNAIL = "thumbnail"
        private val VIDEO = "video"

        /**
         * 跳转至当前页面的方法
         *
         * @param isOpenAnimation 是否打开场景动画
         * @param view            场景动画需要用到的view
         * @param url             上个界面的视频路径
         */
        fun start(isOpenAnimation: Boolean, context: Activity, view: View, url: String) {
            val mIntent = Intent(context, HomeVideoPlayActivity::class.java)
            mIntent.putExtra(TRANSITION, isOpenAnimation)
            mIntent.putExtra(VIDEO, url)
            // The cover is the video's own snapshot, as the other callers pass it.
            mIntent.putExtra(THUMBNAIL, GlideUtils.getCoverUrl(context, url))
            // On API 21 and later the scene-transition options are used whatever isOpenAnimation
            // says, and the flag only tells the new page whether to wait. Older devices get a
            // plain start with a fade.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val transitionActivityOptions =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(
                        context, Pair(view, IMG_TRANSITION)
                    )
                ActivityCompat.startActivity(
                    context,
                    mIntent,
                    transitionActivityOptions.toBundle()
                )
            } else {
                context.startActivity(mIntent)
                context.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out)
            }
        }
    }
}
