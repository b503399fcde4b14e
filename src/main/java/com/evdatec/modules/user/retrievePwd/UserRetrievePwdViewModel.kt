/*
 * Runs the SMS-code and account requests behind a retrieve-password screen: sending register or
 * reset codes, checking a code, resetting the password and binding a mobile number. Most requests
 * first reject blank inputs with a message and set loading. Each then runs a blocking Retrofit
 * call inside GlobalScope and reports through LiveData fields the screen observes. A successful
 * code send starts the shared 60-second countdown, which disables the get-code control until the
 * timer finishes.
 */
package com.evdatec.modules.user.retrievePwd

import android.app.Application
import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import com.evdatec.Event
import com.evdatec.base.BaseViewModel
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.SmsApi
import com.evdatec.data.source.api.UserApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserRetrievePwdViewModel(context: Application) : BaseViewModel(context) {
    val millisUntilFinishedTime = MutableLiveData<Long>()
    val getCaptchaViewEnabled = MutableLiveData<Boolean>()
    val resetPwdOkEvent = MutableLiveData<Event<Boolean>>()
    val verifyCode = MutableLiveData<String>()
    /**
     * Counts down 60 seconds in 1-second ticks; onTick publishes whole seconds left by integer
     * division, e.g. 59400 ms becomes 59, and onFinish re-enables the get-code control.
     */
    private val countDownTimer = object : CountDownTimer(60 * 1000, 1000) {
        override fun onFinish() {
            getCaptchaViewEnabled.value = true
        }

        override fun onTick(millisUntilFinished: Long) {
            millisUntilFinishedTime.value = millisUntilFinished / 1000
        }
    }
    val toSetPwd = MutableLiveData<Boolean>()


    val bindMobile = MutableLiveData<Boolean>()


    /**
     * 发送注册验证码
     */
    fun sendRegister(mobile: String) {
        if (mobile.isBlank()) {
            showMessage.value = "请输入手机号"
            return
        }
        loading.value = true
        // execute() blocks, so the call runs inside GlobalScope rather than on the caller's
        // thread; handling moves to Dispatchers.Main because the block assigns LiveData.value.
        GlobalScope.launch {

            val call = Client.retrofit.create(SmsApi::class.java).sendRegister(mobile, "third")
            val response = call.execute()
            launch(Dispatchers.Main) {
                responseOk(response) {
                    showMessage.value = msg
                    startCountDownTimer()
                }
                // Sits outside the responseOk block, so loading is cleared whatever the response
                // was.
                loading.value = false
            }
        }
    }

    /**
     * 发送重置密码验证码
     */
    fun sendForgetPwd(mobile: String) {
        if (mobile.isBlank()) {
            showMessage.value = "请输入手机号"
            return
        }
        loading.value = true
        GlobalScope.launch {
            val response =
                Client.retrofit.create(SmsApi::class.java).sendForgetPwd(mobile).execute()
            // Same main-thread hop as sendRegister, so that value can be set on LiveData and the
            // countdown started there.
            launch(Dispatchers.Main) {
                responseOk(response) {
                    showMessage.value = msg
                    startCountDownTimer()
                }
                loading.value = false
            }
        }
    }

    /**
     * 校验验证码正确性
     */
    fun checkCaptcha(mobile: String, captcha: String, event: String) {
        // Has no blank checks and no loading toggle, unlike the other requests.
        GlobalScope.launch {
            val response =
                Client.retrofit.create(SmsApi::class.java).check(mobile, captcha, event).execute()
            // This block stays on the background coroutine, hence postValue instead of setting
            // value.
            responseOk(response) { toSetPwd.postValue(true) }
        }
    }

    /**
     * 重置密码
     */
    fun resetPwd(mobile: String, pwd: String, captcha: String) {
        if (mobile.isBlank()) {
            showMessage.value = "请输入手机号"
            return
        }
        if (pwd.isBlank()) {
            showMessage.value = "密码不能为空"
            return
        }
        if (captcha.isBlank()) {
            showMessage.value = "验证码不能为空"
            return
        }
        loading.value = true
        GlobalScope.launch {
            val call = Client.retrofit.create(UserApi::class.java).resetpwd(mobile, pwd, captcha)
            val response = call.execute()
            launch(Dispatchers.Main) {
                responseOk(response) {
                    showMessage.value = msg
                    // Wrapped in Event so an observer can tell the success signal apart from a
                    // value it has already handled.
                    resetPwdOkEvent.value =
                        Event(true)
                }
                loading.value = false
            }
        }
    }



    /**
     * 验证码非空才可以绑定手机
     */
    fun bindMobile(account: String, captcha: String, openId: String) {
        if (account.isBlank()) {
            showMessage.value = "手机号为空"
            return
        }
        if (captcha.isBlank()) {
            showMessage.value = "验证码为空"
            return
        }
        loading.value = true
        GlobalScope.launch {
            val call =
                Client.retrofit.create(UserApi::class.java).bindMobile_WeChat(account, captcha, openId)
            val response = call.execute()

            // responseOk is called without switching to Main here, so both updates inside use
            // postValue.
            responseOk(response) {
                loading.postValue(false)
                bindMobile.postValue(true)
            }
        }
    }

    /**
     * 开始验证码倒计时
     */
    internal fun startCountDownTimer() {
        // Disables the get-code control before starting the timer; only the timer's onFinish sets
        // it back to true.
        getCaptchaViewEnabled.value = false
        countDownTimer.start()
    }

}
