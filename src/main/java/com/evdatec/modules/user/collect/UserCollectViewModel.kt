/*
 * Loads the user's collected goods page by page for UserCollectActivity. getData restarts at page
 * 1 and publishes to refreshCollectData, while loadMoreCollect moves to the next page and
 * publishes to loadMoreCollectData. Each request runs blocking on GlobalScope, then switches to
 * the main thread to set the LiveData.
 */
package com.evdatec.modules.user.collect

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.Good
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.PersonalApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserCollectViewModel(context : Application) : BaseViewModel(context) {

    /**
     * Page number of the most recent request; getData resets it to 1.
     */
    private var mPage = 1

    val refreshCollectData = MutableLiveData<List<Good>?>()
    val loadMoreCollectData = MutableLiveData<List<Good>?>()

    fun getData() {
        mPage = 1
        GlobalScope.launch {
            val response = Client.retrofit
                .create(PersonalApi::class.java)
                .house(mPage).execute()
            // LiveData.setValue must run on the main thread, hence the switch before publishing.
            launch(Dispatchers.Main) {
                // A failed refresh posts no list, so that its spinner ends.
                responseOk(response, { baseResponse ->
                    refreshCollectData.value = baseResponse.data
                }) { refreshCollectData.value = null; showMessage.postValue(second) }
            }
        }
    }

    fun loadMoreCollect() {
        // The page advances before the request, for example from 2 to 3. The failure branch rolls
        // it back to 2, so the next load-more asks for the same page again.
        mPage++
        GlobalScope.launch {
            val response = Client.retrofit
                .create(PersonalApi::class.java)
                .house(mPage).execute()
            launch(Dispatchers.Main) {
                responseOk(response, { baseResponse ->
                    loadMoreCollectData.value = baseResponse.data
                }) { mPage -= 1; loadMoreCollectData.value = null; showMessage.postValue(second) }
            }
        }
    }
}
