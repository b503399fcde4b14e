/*
 * Loads the user's browse history page by page and clears it, publishing results through LiveData.
 * Each call runs a blocking Retrofit request on a GlobalScope coroutine, then sets the LiveData
 * value on the main dispatcher. mPage is shared: refresh resets it, load-more advances it.
 */
package com.evdatec.modules.user.browseHistory

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.evdatec.base.BaseViewModel
import com.evdatec.data.EmptyBean
import com.evdatec.data.bean.BrowseHistory
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.PersonalApi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserBrowseHistoryViewModel(context: Application) : BaseViewModel(context) {
    //分页
    private var mPage = 1
    val refreshRecordData = MutableLiveData<List<BrowseHistory>>()
    val loadMoreRecordData = MutableLiveData<List<BrowseHistory>>()
    val clearDate = MutableLiveData<List<EmptyBean>>()
    /**
     * 获取浏览消息接口
     */
    fun getData() {
        // A refresh always restarts at page 1; after pages 1 to 3 were loaded, mPage drops from 3
        // to 1.
        mPage = 1
        GlobalScope.launch {
            val response = Client.retrofit.create(PersonalApi::class.java).record(
                    mPage).execute()
            launch(Dispatchers.Main) {
                // A failed refresh posts no list, so that its spinner ends.
                responseOk(response, { response ->
                    this@UserBrowseHistoryViewModel.refreshRecordData.value = data
                }) { refreshRecordData.value = null; showMessage.postValue(second) }
            }
        }
    }

    /**
     * 加载更多浏览消息接口
     */
    fun loadMoreBrowseHistory() {
        // Advanced before the request; on failure the error branch subtracts one, so a failed page
        // 3 leaves mPage at 2 and the next call retries page 3.
        mPage++
        GlobalScope.launch {
            val response = Client.retrofit.create(PersonalApi::class
                    .java).record(mPage).execute()
            launch(Dispatchers.Main) {
                responseOk(response, { response ->
                    this@UserBrowseHistoryViewModel.loadMoreRecordData.value = data
                }) { mPage -= 1; loadMoreRecordData.value = null; showMessage.postValue(second) }
            }
        }

    }

    /**
     * 清空浏览记录接口
     */
    fun clear() {
        GlobalScope.launch {
            val response = Client.retrofit.create(PersonalApi::class.java).deleteRecord().execute()
            launch(Dispatchers.Main) {
                // Only a success updates clearDate; no error branch is passed here.
                responseOk(response) { response ->
                    this@UserBrowseHistoryViewModel.clearDate.value = data
                }
            }
        }

    }
}
