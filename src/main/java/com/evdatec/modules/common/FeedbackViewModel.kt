/*
 * Checks feedback text and sends it to the server on a background coroutine, reporting through
 * LiveData.
 */
package com.evdatec.modules.common

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.evdatec.base.BaseViewModel
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.PersonalApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FeedbackViewModel(context: Application) : BaseViewModel(context) {
    val feedbackOk = MutableLiveData<Boolean>()

    fun feedback(text: String) {
        // Blank or whitespace-only text only posts a prompt, with no request sent.
        if (text.isBlank()) showMessage.postValue("请输入反馈内容")
        else GlobalScope.launch {
            // Loading is posted true before the blocking execute call and false after it.
            loading.postValue(true)
            responseOk(Client.retrofit.create(PersonalApi::class.java).feedback(text).execute()) {
                feedbackOk.postValue(true)
            }
            loading.postValue(false)
        }
    }
}
