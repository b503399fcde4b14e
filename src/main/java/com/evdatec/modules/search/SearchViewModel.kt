/*
 * Backs a search screen by loading hot search words from the network and past search terms from a
 * local database, then running paged keyword searches and publishing each result through LiveData.
 * Every network and database call runs in a GlobalScope coroutine, and results are set back on the
 * main dispatcher. mCurrentPage is shared state: search resets it to 1 and searchMore advances it
 * from there.
 */
package com.evdatec.modules.search

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.Good
import com.evdatec.data.bean.HotSearchWord
import com.evdatec.data.source.AppDatabase
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.IndexApi
import com.evdatec.data.source.search.SearchHistory
import com.evdatec.data.source.search.SearchHistoryDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SearchViewModel(context: Application) : BaseViewModel(context) {

    internal val dao: SearchHistoryDao

    init {
        dao = AppDatabase.getInstance(context).searchHistoryDao()
    }

    val historyData: MutableLiveData<List<SearchHistory>> = MutableLiveData()
    val searchData: MutableLiveData<List<Good>> = MutableLiveData()
    val searchMoreData: MutableLiveData<List<Good>> = MutableLiveData()
    val hotSearchData: MutableLiveData<List<HotSearchWord>> = MutableLiveData()

    /**
     * This is the page last requested. For example, search asks for 1 and the next searchMore asks
     * for 2; a failed searchMore steps it back.
     */
    internal var mCurrentPage: Int = 1

    fun getData() {
        loading.value = true
        GlobalScope.launch {
            // execute() is synchronous, so the coroutine waits here, and the history refresh
            // starts only after the response arrives.
            val call = Client.retrofit.create(IndexApi::class.java).searchKeyword()
            val response = call.execute()
            this@SearchViewModel.getHistory()
            launch(Dispatchers.Main) {
                responseOk(response) { hotSearchData.value = this.data }
                // The spinner is cleared after responseOk regardless of which branch it takes.
                loading.value = false
            }
        }
    }

    internal fun getHistory() {
        GlobalScope.launch {
            val histories = dao.getHistories()
            launch(Dispatchers.Main) { historyData.value = histories }
        }
    }

    fun search(key: String) {
        loading.value = true
        mCurrentPage = 1
        GlobalScope.launch {
            // The key is stored before the request, so it enters history even if the search fails,
            // and getHistory reads the list after the insert.
            dao.insertHistory(SearchHistory(key))
            this@SearchViewModel.getHistory()
            val call = Client.retrofit.create(IndexApi::class.java).search(key, mCurrentPage)
            val response = call.execute()
            launch(Dispatchers.Main) {
                responseOk(response, { searchData.value = this.data }) {
                    // A failed search posts no list, so that its spinner ends.
                    searchData.value = null
                    showMessage.postValue(second)
                }
                loading.value = false
            }
        }
    }

    fun searchMore(key: String) {
        loading.value = true
        mCurrentPage += 1
        GlobalScope.launch {
            // Unlike search, this stores the key but does not refresh historyData.
            dao.insertHistory(SearchHistory(key))
            val call = Client.retrofit.create(IndexApi::class.java).search(key, mCurrentPage)
            val response = call.execute()
            launch(Dispatchers.Main) {
                responseOk(response, { searchMoreData.value = this.data }) {
                    // A failed page is asked for again next time, and null finishes the footer.
                    mCurrentPage -= 1
                    searchMoreData.value = null
                    showMessage.postValue(second)
                }
                loading.value = false
            }
        }
    }

    fun clearHistories() {
        GlobalScope.launch {
            dao.deleteHistories()
            // getHistory runs only after deleteHistories has returned, so it publishes the emptied
            // list.
            launch(Dispatchers.Main) { getHistory() }
        }
    }
}
