/*
 * Loads pages of comments from UserApi.getComment on GlobalScope coroutines, making each blocking
 * call off the main thread and posting results to LiveData. getData resets mPage to 1 and posts a
 * page flagged as refresh; loadMore advances mPage and posts a page flagged as append. loading
 * brackets each request, and showMessage is posted on failure.
 */
package com.evdatec.modules.message.list

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.Comment
import com.evdatec.data.bean.PageData
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.UserApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

 class  MessageCommentViewModel(context: Application) : BaseViewModel(context) {

    val commentListData = MutableLiveData<PageData<Comment>>()
    /**
     * Last page requested; after a refresh, two load-mores ask for pages 2 and 3.
     */
    var mPage = 1

    fun getData() {
        GlobalScope.launch {
            loading.postValue(true)
            // Reset before the request, so the next loadMore asks for page 2.
            mPage = 1
            val responseCall = Client.retrofit.create(
                UserApi::class.java
            ).getComment(
                mPage
            )

            responseOk(responseCall.execute(), {
                // postValue rather than setValue, because this runs off the main thread.
                commentListData.postValue(PageData<Comment>(true, data))
            }) {
                // A failed refresh posts a page without data, so that its spinner ends.
                commentListData.postValue(PageData<Comment>(true, null))
                showMessage.postValue(second)
            }

            loading.postValue(false)
        }
    }

    fun loadMore() {
        GlobalScope.launch {
            loading.postValue(true)
            // Advanced before the call; if page 3 fails, mPage drops back to 2, so the next try
            // asks for page 3 again.
            mPage++
            val responseCall = Client.retrofit.create(
                UserApi::class.java
            ).getComment(
                mPage
            )

            responseOk(responseCall.execute(), {
                commentListData.postValue(PageData<Comment>(false, data))
            }) {
                // A failed page is stepped back and its spinner ended, so that it can be asked again.
                mPage--
                commentListData.postValue(PageData<Comment>(false, null))
                showMessage.postValue(second)
            }

            loading.postValue(false)
        }
    }
}
