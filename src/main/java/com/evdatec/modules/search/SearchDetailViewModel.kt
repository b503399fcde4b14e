/*
 * Runs a search for a keyword and publishes the returned Show list through searchData_show for the
 * activity to observe.
 */
package com.evdatec.modules.search

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.Show
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.PlacardApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SearchDetailViewModel(context: Application) : BaseViewModel(context) {

    val searchData_show = MutableLiveData<List<Show>>()

    fun search(key: String) {
        GlobalScope.launch {
            val response = Client.retrofit.create(PlacardApi::class.java)
                    .index_show_person(key)
                    .execute()

            // The blocking execute() runs off the main thread, and the LiveData values are set
            // only on Dispatchers.Main. loading is cleared outside the responseOk block.
            launch(Dispatchers.Main) {
                response.responseOk {
                    searchData_show.value = data
                }
                loading.value = false
            }
        }
    }
}
