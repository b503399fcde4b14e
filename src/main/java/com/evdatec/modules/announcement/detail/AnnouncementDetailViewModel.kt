/*
 * Fetches one announcement by id off the main thread, publishes it to detailData and sets loading
 * around the request.
 */
package com.evdatec.modules.announcement.detail

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.Message
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.SystemApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AnnouncementDetailViewModel(context: Application) : BaseViewModel(context) {

    val detailData = MutableLiveData<Message>()

    fun getData(id: Long) {
        loading.value = true
        // execute() blocks, so it runs inside a GlobalScope coroutine, and the LiveData values are
        // then set from a child coroutine on Dispatchers.Main.
        GlobalScope.launch {
            val response = Client.retrofit.create(SystemApi::class.java).msgInfo(id).execute()
            launch(Dispatchers.Main) {
                responseOk(response) {
                    detailData.value = data
                }
                // This sits outside the responseOk block, so loading is reset after that call
                // returns whether or not the block ran.
                loading.value = false
            }
        }
    }
}
