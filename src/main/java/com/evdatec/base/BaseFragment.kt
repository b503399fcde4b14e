/*
 * Base fragment that can also be shown as a dialog. It keeps the host activity from onAttach and
 * creates a Glide request manager once its view exists.
 */
package com.evdatec.base

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialogFragment

import com.blankj.utilcode.util.LogUtils
import com.evdatec.utils.GlideApp
import com.evdatec.utils.GlideRequests

/**
 * 基类 Fragment，内部提供一些通用方法，属性
 */
open class BaseFragment : AppCompatDialogFragment() {

    lateinit var mActivity: AppCompatActivity
        protected set
    lateinit var mRequests: GlideRequests
        protected set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host is not an AppCompatActivity, mActivity stays uninitialized and any read of
        // it throws.
        if (context is AppCompatActivity) {
            mActivity = context
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtils.e("现在在这里：" + this.javaClass.canonicalName)
        // The request manager is tied to the fragment and is only ready after onViewCreated.
        mRequests = GlideApp.with(this)
    }
}
