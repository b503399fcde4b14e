/*
 * Activity base bound to a view model of the given class. After BaseActivity's onCreate, it
 * creates the model, maps loading to showing or dismissing the progress dialog, and maps
 * showMessage to a short toast near the bottom.
 */
package com.evdatec.base

import android.os.Bundle
import android.view.Gravity

import androidx.lifecycle.Observer

import com.blankj.utilcode.util.ToastUtils

open class BaseViewModelActivity<VM:BaseViewModel>(val vm:Class<VM>) :BaseActivity() {

    lateinit var mViewModel: VM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = defaultViewModelProviderFactory.create(vm)
        mViewModel.loading.observe(this, Observer {
            if (it) mProgressDialog.show() else mProgressDialog.dismiss()
        })
        mViewModel.showMessage.observe(this, Observer {
            runOnUiThread {
                ToastUtils.getDefaultMaker().setGravity(Gravity.BOTTOM, 0, 300)
                ToastUtils.showShort(it)
            }
        })
    }

}
