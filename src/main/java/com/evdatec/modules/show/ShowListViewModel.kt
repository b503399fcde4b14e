/*
 * Fetches a paged show list and an advert list and publishes them through LiveData. getData
 * restarts at page one and fills refreshShowData and advertData, while loadMoreShowData fetches
 * the next page into loadMoreShowData. Each request blocks on a GlobalScope coroutine, then hands
 * its response to mainViewModel on the main thread.
 */
package com.evdatec.modules.show

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.evdatec.data.bean.Advert
import com.evdatec.data.bean.Show
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.PlacardApi
import com.evdatec.data.source.api.SystemApi
import com.evdatec.modules.main.MainViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ShowListViewModel constructor(context: Application): AndroidViewModel(context) {

    /**
     * Must be set before loading; while it is null every result block is skipped and no LiveData
     * gets a value.
     */
    var mainViewModel: MainViewModel? = null

    var refreshShowData: MutableLiveData<List<Show>> = MutableLiveData()

    var loadMoreShowData: MutableLiveData<List<Show>> = MutableLiveData()

    var advertData: MutableLiveData<List<Advert>> = MutableLiveData()

    /**
     * Last page asked for, e.g. a refresh and then two loads request pages 1, 2 and 3.
     */
    private var mPage: Int = 1

    fun getData() {

        mPage = 1

        mainViewModel?.apply {
            loading.value = true
        }

        GlobalScope.launch {

            val showResponse = Client.retrofit.create(PlacardApi::class.java).index(mPage).execute()

            // Blocking calls run in turn, so this request starts only after the show request
            // returns.
            val advertResponse = Client.retrofit.create(SystemApi::class.java).advert(8).execute()

            // LiveData.value may only be set on the main thread.
            launch (Dispatchers.Main) {

                mainViewModel?.responseOk<List<Show>>(showResponse, { _ ->
                    refreshShowData.value = this.data
                }) {
                    // A failed refresh posts no list, so that its spinner ends.
                    refreshShowData.value = null
                    mainViewModel?.showMessage?.postValue(second)
                }

                mainViewModel?.responseOk<List<Advert>>(advertResponse) { _ ->
                    advertData.value = this.data
                }

                // Cleared once both responses are handled, whether or not they succeeded.
                mainViewModel?.loading?.value = false

            }

        }
    }

    fun loadMoreShowData() {

        mPage++

        GlobalScope.launch {

            val showResponse = Client.retrofit.create(PlacardApi::class.java).index(mPage).execute()

            launch (Dispatchers.Main) {

                mainViewModel?.responseOk<List<Show>>(showResponse, { _ ->
                    loadMoreShowData.value = this.data
                }) {
                    // A failed page is asked for again next time, and null finishes the footer.
                    mPage--
                    loadMoreShowData.value = null
                    mainViewModel?.showMessage?.postValue(second)
                }

            }

        }
    }
}
