/*
 * Fetches Yuzhi list pages and adverts on a background coroutine and publishes them through
 * LiveData on the main dispatcher. getData resets currentPage to 1 and fills listData and
 * advertData; loadMore requests the next page into listMoreData and steps back on failure. Both
 * raise loading before the request and clear it once results are handled.
 */
package com.evdatec.modules.youAndMe

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.LogUtils
import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.Advert
import com.evdatec.data.bean.Yuzhi
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.SystemApi
import com.evdatec.data.source.api.YuzhiApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class YouAndMeViewModel(context: Application) : BaseViewModel(context) {
    val advertData = MutableLiveData<List<Advert>>()
    /**
     * Replaced wholesale by page 1 on each getData.
     */
    val listData = MutableLiveData<List<Yuzhi>>()
    /**
     * Holds only the latest extra page, not the accumulated list.
     */
    val listMoreData = MutableLiveData<List<Yuzhi>>()
    private var currentPage: Int = 1

    fun getData() {
        loading.value = true
        GlobalScope.launch {
            currentPage = 1
            // execute() blocks this background thread; adverts are fetched only after the list
            // returns.
            val yuzhiCall = Client.retrofit.create(YuzhiApi::class.java).index(currentPage)
            val yuzhiResponse = yuzhiCall.execute()
            val advertCall = Client.retrofit.create(SystemApi::class.java).advert(3)
            val advertResponse = advertCall.execute()
            // LiveData.value must be set on the main thread.
            launch(Dispatchers.Main) {
                yuzhiResponse.responseOk({
                    LogUtils.e(this.data)
                    listData.value = this.data
                }) {
                    // A failed refresh posts no list, so that its spinner ends.
                    listData.value = null
                    showMessage.postValue(second)
                }
                // On advert failure the previous adverts stay and no message is shown.
                advertResponse.responseOk {
                    advertData.value = this.data
                }
                loading.value = false
            }
        }
    }

    fun loadMore() {
        loading.value = true
        GlobalScope.launch {
            // Pre-increment: after getData, the first loadMore asks for page 2.
            val call = Client.retrofit.create(YuzhiApi::class.java).index(++currentPage)
            val yuzhiResponse = call.execute()
            launch(Dispatchers.Main) {
                yuzhiResponse.responseOk({
                    listMoreData.value = this.data
                }) {
                    // A failed page is asked for again next time, and null finishes the footer.
                    currentPage--
                    listMoreData.value = null
                    showMessage.postValue(second)
                }
                loading.value = false
            }
        }
    }
}
