/*
 * Loads the about-us record off the main thread and publishes it via LiveData, raising the
 * inherited loading flag around the request.
 */
package com.evdatec.modules

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.AboutUs
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.SystemApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AboutUsViewModel(context: Application):BaseViewModel(context) {

    val aboutUs = MutableLiveData<AboutUs>()

    fun getData(){
        GlobalScope.launch {
            loading.postValue(true)
            // This is a synchronous call on a GlobalScope worker thread, so results must go
            // through postValue.
            val response = Client.retrofit.create(SystemApi::class.java).aboutUs().execute()
            responseOk(response){
                aboutUs.postValue(data)
            }
            loading.postValue(false)
        }
    }

}
