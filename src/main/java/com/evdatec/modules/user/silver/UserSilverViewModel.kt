/*
 * Loads the user's silver records page by page from PersonalApi and publishes them through two
 * LiveData: refreshSilverData for a fresh load and loadMoreSilverData for appended pages. Both
 * calls share mPage, which getData resets to 1 and each load-more advances.
 */
package com.evdatec.modules.user.silver

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.Silver
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.PersonalApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserSilverViewModel(context: Application) : BaseViewModel(context) {

    val refreshSilverData = MutableLiveData<Silver>()
    val loadMoreSilverData = MutableLiveData<Silver>()
    private var mPage = 1

    fun getData() {
        // Resetting here means the next loadMoreSilver asks for page 2.
        mPage = 1
        loading.value = true

        // Request runs off the main thread; the result is posted back on the main dispatcher.
        GlobalScope.launch {
            val response = Client.retrofit.create(PersonalApi::class.java).silver(mPage).execute()

            launch(Dispatchers.Main) {
                responseOk(response) {
                    refreshSilverData.value = this.data
                }

                // Cleared outside responseOk, so the loading flag ends whatever the response.
                loading.value = false
            }
        }
    }

    fun loadMoreSilver() {
        mPage++

        GlobalScope.launch {
            val response = Client.retrofit.create(PersonalApi::class.java).silver(mPage).execute()

            launch(Dispatchers.Main) {
                // The second block undoes the increment. For example, if page 3 fails, mPage
                // returns to 2 and the next load-more asks for page 3 again.
                responseOk(response, {
                    loadMoreSilverData.value = this.data
                }) { mPage -= 1; loadMoreSilverData.value = null; showMessage.postValue(second) }
            }
        }
    }
}
