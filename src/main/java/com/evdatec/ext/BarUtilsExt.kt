/*
 * Switches an activity between drawing under a transparent status bar and a normal layout under a
 * white one, keeping dark status-bar icons via BarUtils. Each function hides or shows whichever of
 * the framework and support action bars exist. Window flags and colours change only from Lollipop
 * up.
 */
package com.evdatec.ext

import android.graphics.Color
import android.os.Build
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.BarUtils

/**
 * 透明主题，状态栏图标黑色
 */
fun AppCompatActivity.setTranslucentTheme() {
    if (actionBar != null) {
        actionBar!!.hide()
    }
    if (supportActionBar != null) {
        supportActionBar!!.hide()
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content extend behind the status bar.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
        BarUtils.setStatusBarLightMode(this, true)
    }
}

/**
 * 正常主体，状态栏图标黑色
 */
fun AppCompatActivity.setOpaqueTheme() {
    if (actionBar != null) {
        actionBar!!.show()
    }
    if (supportActionBar != null) {
        supportActionBar!!.show()
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // Dropping LAYOUT_FULLSCREEN makes content start below the status bar again.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.WHITE
        BarUtils.setStatusBarLightMode(this, true)
    }
}
