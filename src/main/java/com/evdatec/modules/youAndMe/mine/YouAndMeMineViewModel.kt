/*
 * Fetches pages of Yuzhi items from the placard endpoint for a list screen. getData resets to page
 * one and publishes to listData, while loadMore advances the shared page counter and publishes to
 * listMoreData. Failures post the error text to showMessage.
 */
package com.evdatec.modules.youAndMe.mine

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.Yuzhi
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.PersonalApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class YouAndMeMineViewModel(context: Application): BaseViewModel(context) {
    /**
     * Page sent with the next request; getData sets it back to 1 and loadMore moves it.
     */
    private var currentPage = 1
    val listData = MutableLiveData<List<Yuzhi>>()
    val listMoreData = MutableLiveData<List<Yuzhi>>()
    fun getData() {
        currentPage = 1
        GlobalScope.launch {
            val response =
                Client.retrofit.create(PersonalApi::class.java).placard(currentPage).execute()
            // LiveData.value may only be set on the main thread, so results switch there.
            launch (Dispatchers.Main) {
                responseOk(response, { _ ->
                    listData.value = this.data
                }) {
                    // A failed refresh posts no list, so that its spinner ends.
                    listData.value = null
                    showMessage.postValue(second)
                }
            }
        }
    }
    fun loadMore() {
        // Raised before the request, e.g. from 1 to 2 after a refresh, so the next page is
        // fetched.
        currentPage ++
        GlobalScope.launch {
            val response =
                Client.retrofit.create(PersonalApi::class.java).placard(currentPage).execute()
            launch (Dispatchers.Main) {
                responseOk(response, { _ ->
                    listMoreData.value = this.data
                }) {
                    // A failed page is asked for again next time, and null finishes the footer.
                    currentPage--
                    listMoreData.value = null
                    showMessage.postValue(second)
                }
            }
        }
    }
}
