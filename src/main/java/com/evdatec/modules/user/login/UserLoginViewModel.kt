/*
 * Checks login input, runs the user API call off the main thread, and reports results through
 * LiveData the screen observes. Both login paths set loading, make a blocking Retrofit call inside
 * GlobalScope, then return to the main dispatcher and pass a block to responseOk. That block saves
 * the user and raises loginSucceed or bindMobileEvent.
 */
package com.evdatec.modules.user.login

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.LogUtils
import com.evdatec.Event
import com.evdatec.base.BaseViewModel
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.UserApi
import com.evdatec.utils.CommonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 登录vm
 */
class UserLoginViewModel(context: Application) : BaseViewModel(context) {

    /**
     * 登录报错信息
     */
    val loginError = MutableLiveData<String>()
    /**
     * 登录成功事件
     */
    val loginSucceed = MutableLiveData<Boolean>()
    /**
     * 密码是否可见
     */
    val isShowPwd = MutableLiveData<Event<Boolean>>()
    /**
     * 微信登录后需绑定手机号事件
     */
    val bindMobileEvent = MutableLiveData<Boolean>()


    /**
     * 登录
     *
     * @param account  账号
     * @param pwd  密码
     */
    fun login(account: String, pwd: String) {

        // isBlank also rejects whitespace-only input, so no request is sent.
        if (account.isBlank()) {
            loginError.value = "请输入手机号"
            return
        }
        if (pwd.isBlank()) {
            loginError.value = "请输入密码"
            return
        }

        // Uses .value, so login must be called on the main thread.
        loading.value = true
        GlobalScope.launch {
            val api = Client.retrofit.create(UserApi::class.java)
            // execute() blocks the current coroutine thread, so it runs in the background launch
            // rather than on Main.
            val response = api.login(account, pwd, "1", "", "").execute()
            // LiveData .value may only be set on the main thread, hence this switch.
            launch(Dispatchers.Main) {
                response.responseOk { data ->
                    LogUtils.e("数据是:${response}")
                    data?.data?.let {
                        CommonUtils.saveUser(it)
                    }
                    // Success is signalled even when data?.data is null and no user was saved.
                    loginSucceed.value = true
                    loading.value = false
                }
            }
        }
    }


    /**
     * 微信登录
     *
     * @param code  微信 授权code
     */
    fun loginByWechat(code: String) {
        loading.value = true
        GlobalScope.launch {
            val api = Client.retrofit.create(UserApi::class.java)
            val response = api.loginByWechat("", "", "2", code, "wechat").execute()
            launch(Dispatchers.Main) {
                response.responseOk { data ->
                    GlobalScope.launch {
                        data?.data?.let {
                            CommonUtils.saveUser(it.userinfo)
                            // When bindMobile is false, the screen gets the bind-phone event
                            // instead of success.
                            if (!it.bindMobile) bindMobileEvent.postValue(true)
                            else loginSucceed.postValue(true)
                        }
                        loading.postValue(false)
                    }
                }
            }
        }
    }


    fun toggleShowPwd() {
        // peekContent reads without consuming; an unset value counts as hidden, so the first
        // toggle shows the password.
        if (isShowPwd.value?.peekContent() == true) isShowPwd.value = Event(false)
        else isShowPwd.value = Event(true)
    }
}
