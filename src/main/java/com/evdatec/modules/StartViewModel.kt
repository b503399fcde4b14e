/*
 * Fetches start-page advert strings and a user tip on GlobalScope coroutines, publishing each
 * through its own LiveData for the screen to observe; only userTip raises the inherited loading
 * flag.
 */
package com.evdatec.modules

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.evdatec.base.BaseViewModel
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.SystemApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class StartViewModel(context: Application) : BaseViewModel(context) {
    /**
     * Each element is one string from the start-page response.
     */
    val advertData = MutableLiveData<List<String>>()
    val userTipEvent = MutableLiveData<String>()

    fun getData() {
        GlobalScope.launch {
            val response = Client.retrofit.create(SystemApi::class.java).startPage().execute()
            responseOk(response){
                advertData.postValue(data)
            }
        }
    }

    fun userTip(){
        GlobalScope.launch {
            loading.postValue(true)
            val response = Client.retrofit.create(SystemApi::class.java).userTip().execute()
            responseOk(response){
                GlobalScope.launch{
                    // The posted value is null when the response, its data or its content is null.
                    userTipEvent.postValue(it?.data?.content)
                }
                loading.postValue(false)
            }
            loading.postValue(false)
        }
    }
}
