/*
 * Runs keyword searches for shows and users off the main thread and publishes the results through
 * LiveData. search resets paging and fills both the show and person lists, while searchMore
 * fetches the next show page into its own stream. Both raise loading before the request and clear
 * it on the main thread once results or failures are set. mCurrentPage is shared by both, so
 * searchMore continues from the page that search last reset.
 */
package com.evdatec.modules.search

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.Show
import com.evdatec.data.bean.User
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.PlacardApi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ShowSearchViewModel(context: Application) : BaseViewModel(context) {
    val searchData_show = MutableLiveData<List<Show>>()
    val searchData_person = MutableLiveData<List<User>>()
    val searchMoreData = MutableLiveData<List<Show>>()
    /**
     * Page number sent with show queries. search sets it to 1 and each searchMore advances it, so
     * the first load-more asks for page 2.
     */
    private var mCurrentPage = 1

    fun search(key: String) {
        mCurrentPage = 1
        loading.value = true

        // The execute calls block, so they run in a background coroutine, one request after the
        // other.
        GlobalScope.launch {
            val showSearchResult =
                Client.retrofit.create(PlacardApi::class.java).index_show_keyword(mCurrentPage, key).execute()
            val userSearchResult = Client.retrofit.create(PlacardApi::class.java).search_uesr(key).execute()
            // LiveData value setters must run on the main thread, so the coroutine switches there
            // before setting results.
            launch(Dispatchers.Main) {
                // A failed search posts no list, so that its spinner ends.
                showSearchResult.responseOk({
                    searchData_show.value = data
                }) {
                    searchData_show.value = null
                    showMessage.postValue(second)
                }
                userSearchResult.responseOk({
                    searchData_person.value = data
                }) {
                    searchData_person.value = null
                    showMessage.postValue(second)
                }
                loading.value = false
            }
        }
    }

    fun searchMore(key: String) {
        loading.value = true
        // Advanced before the request so that the fetch asks for the next page.
        mCurrentPage += 1
        GlobalScope.launch {
            val showSearchResult =
                Client.retrofit.create(PlacardApi::class.java).index_show_keyword(mCurrentPage, key).execute()
            launch(Dispatchers.Main) {
                showSearchResult.responseOk({
                    searchMoreData.value = data
                }) {
                    // A failed page is asked for again next time, and null finishes the footer.
                    mCurrentPage -= 1
                    searchMoreData.value = null
                    showMessage.postValue(second)
                }
                loading.value = false
            }
        }
    }
}
