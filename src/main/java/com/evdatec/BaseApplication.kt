/*
 * Prepares the app process: MultiDex is installed when the base context attaches, and only
 * afterwards does onCreate set up LeakCanary and Utils.
 */
package com.evdatec

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

import com.blankj.utilcode.util.Utils
import com.squareup.leakcanary.LeakCanary

open class BaseApplication : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // In LeakCanary's analysis process this returns early, so neither install runs there.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return
        }
        LeakCanary.install(this)
        Utils.init(this)
    }
}
