/*
 * Loads an advert list and pages of foodie items with blocking network calls on a background
 * coroutine, then publishes the results to LiveData on the main thread. Refreshing resets the
 * shared page counter and fetches page one, while loading more moves the counter forward and posts
 * to a separate LiveData.
 */
package com.evdatec.modules.foodie

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.Advert
import com.evdatec.data.bean.Foodie
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.IndexApi
import com.evdatec.data.source.api.SystemApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FoodieCollegeListViewModel(context: Application) : BaseViewModel(context) {
    val refreshAdvertData = MutableLiveData<List<Advert>>()
    val refreshFoodieData = MutableLiveData<List<Foodie>>()
    val loadMoreFoodieData = MutableLiveData<List<Foodie>>()

    /**
     * Refresh resets this to 1 and each load-more adds one, so a refresh followed by two loads
     * asks for page 3.
     */
    private var mPage = 1

    fun refreshData() {
        mPage = 1
        GlobalScope.launch {
            // Both execute() calls block, so the two requests run one after the other off the main
            // thread.
            val advertResponse = Client.retrofit.create(SystemApi::class.java).advert(2).execute()
            val foodieResponse = Client.retrofit.create(IndexApi::class.java).foodie(mPage).execute()
            // LiveData's value setter must run on the main thread, hence the switch.
            launch(Dispatchers.Main) {
                advertResponse.responseOk { refreshAdvertData.value = data }
                foodieResponse.responseOk({ refreshFoodieData.value = data }) {
                    // A failed refresh posts no list, so that its spinner ends.
                    refreshFoodieData.value = null
                    showMessage.value = second
                }
                // Loading is cleared on success or failure, but only by refresh.
                loading.value = false
            }
        }
    }

    fun loadMoreFoodie() {
        // The counter moves before the request, so the request sends the new page number.
        mPage += 1
        GlobalScope.launch {
            val foodieResponse = Client.retrofit.create(IndexApi::class.java).foodie(mPage).execute()
            launch(Dispatchers.Main) {
                foodieResponse.responseOk({ loadMoreFoodieData.value = data }) {
                    // A failed page is stepped back and its spinner ended, so that it can be asked again.
                    mPage--
                    loadMoreFoodieData.value = null
                    showMessage.value = second
                }
            }
        }
    }
}
