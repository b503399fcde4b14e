/*
 * Drives phone-number registration: it sends an SMS code, runs a 60-second resend countdown,
 * checks the code to open the password step, then registers and logs straight in. Each network
 * call runs blocking through execute() inside a GlobalScope coroutine. Results reach the UI
 * through LiveData, either by switching to Dispatchers.Main and setting value, or by postValue
 * from the background thread. Input errors go to showMessage and progress goes to loading, both
 * inherited from BaseViewModel.
 */
package com.evdatec.modules.user.register

import android.app.Application
import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import com.evdatec.Event
import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.User
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.SmsApi
import com.evdatec.data.source.api.SystemApi
import com.evdatec.data.source.api.UserApi
import com.evdatec.utils.CommonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserRegisterViewModel(context: Application) : BaseViewModel(context) {

    val captchaSendOk = MutableLiveData<Boolean>()
    val registerOk = MutableLiveData<User>()
    /**
     * Whole seconds left in the resend countdown, written on every timer tick.
     */
    val millisUntilFinishedTime = MutableLiveData<Long>()
    val getCaptchaViewEnabled = MutableLiveData<Boolean>()
    /**
     * Fired once per successful code check, wrapped in Event so the password step is handled a
     * single time.
     */
    val setPwdEvent = MutableLiveData<Event<Unit>>()
    val verifyCode = MutableLiveData<String>()
    val userTipEvent = MutableLiveData<String>()

    /**
     * 发送短信验证码
     * @param mobile 手机号
     */
    fun sendRegister(mobile: String) {
        if (mobile.isBlank()) {
            showMessage.value = "请输入手机号"
        } else {
            loading.value = true
            GlobalScope.launch {
                val resp = Client.retrofit.create(SmsApi::class.java).sendRegister(mobile, "register")
                val response = resp.execute()
                // Setting LiveData value must happen on the main thread, so the result is handed
                // back there.
                launch(Dispatchers.Main) {
                    response.responseOk {
                        showMessage.value = msg
                        captchaSendOk.value = true
                    }
                    // Sits outside responseOk, so the spinner stops whether the send succeeded or
                    // not.
                    loading.value = false
                }
            }
        }
    }

    fun registerClick(mobile: String, captcha: String) {
        if (mobile.isBlank()) {
            showMessage.value = "请输入手机号"
        } else if (captcha.isBlank()) {
            showMessage.value = "请输入验证码"
        } else  {
            //再验证验证码
            GlobalScope.launch {
                // postValue is used because this coroutine is not on the main thread.
                loading.postValue(true)
                val resp = Client.retrofit.create(SmsApi::class.java).check(mobile,captcha,"register")
                val response = resp.execute()
                response.responseOk {
                    setPwdEvent.postValue(Event(Unit))
                }
                loading.postValue(false)
            }
        }
    }

    /**
     * 读秒
     */
    private val countDownTimer = object : CountDownTimer(1000 * 60, 1000) {
        override fun onFinish() {
            getCaptchaViewEnabled.value = true
        }

        override fun onTick(millisUntilFinished: Long) {
            millisUntilFinishedTime.value = millisUntilFinished / 1000
        }
    }

    /**
     * Only disables the button and starts counting; it does not send an SMS, so callers pair it
     * with sendRegister.
     */
    fun startCountDownTimer() {
        getCaptchaViewEnabled.value = false
        countDownTimer.start()
    }

    fun register(account: String, pwd: String, captcha: String) {
        // Checks run in a fixed order of account, captcha, then password, and only the first blank
        // field is reported.
        if (account.isBlank()) {
            showMessage.value = "手机号为空"
        } else if (captcha.isBlank()) {
            showMessage.value = "验证码为空"
        } else if (pwd.isBlank()) {
            showMessage.value = "请输入密码"
        } else {
            loading.value = true
            GlobalScope.launch {
                val resp = Client.retrofit.create(UserApi::class.java).register(account, pwd, captcha)
                val response = resp.execute()
                response.responseOk {
                    // Login runs only inside register's success branch, with the same account and
                    // password, still on the background thread.
                    val loginResp = Client.retrofit.create(UserApi::class.java).login(account, pwd, "1", "", "")
                    val response = loginResp.execute()
                    launch(Dispatchers.Main) {
                        response.responseOk { baseResp ->
                            baseResp?.data?.let { user -> CommonUtils.saveUser(user) }//存储用户信息
                            // Within the login success branch, the spinner is cleared here after
                            // the user is saved.
                            loading.value = false
                            registerOk.value = data
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取用户协议
     */
    fun userTip() {
        GlobalScope.launch {
            loading.postValue(true)
            val resp = Client.retrofit.create(SystemApi::class.java).userTip()
            resp.execute().responseOk { data ->
                GlobalScope.launch {
                    // The agreement content may be null if the response or its data is missing.
                    userTipEvent.postValue(data?.data?.content)
                }
                loading.postValue(false)
            }
            // Runs after responseOk returns, so loading is also cleared on a failed response.
            loading.postValue(false)
        }
    }
}
