/*
 * Base for the app's activities. onCreate locks portrait, turns on light status-bar mode and
 * creates the Glide request manager and progress dialog that subclasses use, and onDestroy
 * dismisses that dialog. Every touch-down also passes through a 300 ms debounce before any view
 * gets it.
 */
package com.evdatec.base

import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.evdatec.dialog.BaseProgressDialog
import com.evdatec.utils.GlideApp
import com.evdatec.utils.GlideRequests

/**
 * 所有Activity的基类，特有的方法，属性需放在此
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * This is created in onCreate, so a subclass must call super.onCreate before it touches the
     * dialog.
     */
    protected lateinit var mProgressDialog: BaseProgressDialog


    /**
     * 上一次点击的时间，用于防止过快操作
     */
    private var lastClickTime: Long = 0


    lateinit var mRequests: GlideRequests
        protected set


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.e("现在在这里：" + this.javaClass.canonicalName)
        BarUtils.setStatusBarLightMode(this, true)
        //锁定为竖屏
        ScreenUtils.setPortrait(this)
        mRequests = GlideApp.with(this)
        mProgressDialog = BaseProgressDialog(this)

    }


    /**
     * It takes a View so a layout can name it in an onClick attribute, and it runs the normal back
     * handling.
     */
    fun onBackImageClicked(view: View) {
        onBackPressed()
    }

    /**
     * Only ACTION_DOWN is checked, because the && stops short otherwise, and returning true drops
     * that event before any view sees it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN && isFastDoubleClick
        ) {
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 是否是快速点击
     *
     * @return `true` - 快速点击
     */
    open val isFastDoubleClick: Boolean
        get() {
            // Each read stores now as the last click. Example: downs at 1000 and 1250 ms are 250
            // apart, so the second is swallowed. A third down at 1500 is measured from 1250 and is
            // swallowed too. The first touch compares with 0 and passes.
            val currentTime = System.currentTimeMillis()
            val durationTime = currentTime - lastClickTime
            lastClickTime = currentTime
            return durationTime <= 300
        }


    override fun onDestroy() {
        mProgressDialog.dismiss()
        super.onDestroy()
    }


}
