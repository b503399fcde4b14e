/*
 * Loads a user's show list page by page from PersonalApi off the main thread and posts results to
 * refreshShowData for page one or loadMoreShowData for later pages. Both calls share mPage:
 * getData resets it to 1, and loadMoreShowData advances it and steps back on failure so a retry
 * asks for the same page.
 */
package com.evdatec.modules.user.show

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.Show
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.PersonalApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserShowListViewModel(context: Application) : BaseViewModel(context) {
    var refreshShowData = MutableLiveData<List<Show>>()
    var loadMoreShowData = MutableLiveData<List<Show>>()
    private var mPage = 1

    fun getData() {
        mPage = 1
        GlobalScope.launch {
            val response = Client.retrofit.create(PersonalApi::class.java)
                .show(mPage).execute()
            launch(Dispatchers.Main) {
                // A failed refresh posts no list, so that its spinner ends.
                responseOk(response, { refreshShowData.value = data }) { refreshShowData.value = null; showMessage.postValue(second) }
            }
        }
    }

    fun loadMoreShowData() {
        // After a refresh this requests page 2; a failed load returns mPage to 1.
        mPage++
        GlobalScope.launch {
            val response = Client.retrofit.create(PersonalApi::class.java)
                .show(mPage).execute()
            launch(Dispatchers.Main) {
                responseOk(response, {
                    loadMoreShowData.value = data
                }) { mPage -= 1; loadMoreShowData.value = null; showMessage.postValue(second) }
            }
        }
    }
}
