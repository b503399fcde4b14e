/*
 * Fetches the announcement message list from the system API off the main thread and publishes it,
 * with a loading flag, through LiveData.
 */
package com.evdatec.modules.announcement.list

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.Message
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.SystemApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AnnouncementListViewModel(context: Application) : BaseViewModel(context) {

    val announcementList : MutableLiveData<List<Message>> = MutableLiveData()

    fun getData(){
        loading.value = true
        GlobalScope.launch {
            // execute() blocks, so it runs inside the background coroutine rather than on the main
            // thread.
            val response = Client.retrofit.create(SystemApi::class.java).message().execute()
            // LiveData.value may only be set on the main thread, hence this switch.
            launch(Dispatchers.Main){
                responseOk(response, {
                    announcementList.value = this.data
                })
                loading.value = false
            }
        }
    }
}
