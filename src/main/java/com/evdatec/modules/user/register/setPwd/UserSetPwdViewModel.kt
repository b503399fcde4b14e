/*
 * Validates the two password entries, posting a message on failure or the password as an Event.
 */
package com.evdatec.modules.user.register.setPwd

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.evdatec.Event
import com.evdatec.base.BaseViewModel

class UserSetPwdViewModel(context: Application) : BaseViewModel(context) {
    val pwdOkEvent = MutableLiveData<Event<String>>()

    /**
     * Checks stop at the first failure, so two blank fields show only the first message;
     * Event(pwd) is posted only when all three checks pass.
     */
    fun registerClick(pwd: String, confirmPwd: String) {
        if (pwd.isBlank()) {
            showMessage.value = "请输入密码"
            return
        }
        if (confirmPwd.isBlank()) {
            showMessage.value = "请输入确认密码"
            return
        }
        if (confirmPwd != pwd) {
            showMessage.value = "密码不一致"
            return
        }
        pwdOkEvent.value = Event(pwd)
    }
}
