/*
 * Loads system messages page by page from the user API in background coroutines. Each result is
 * posted as a PageData whose flag marks it as a refresh or an appended page. Both calls share
 * mPage: getData resets it to 1, and loadMore advances it before requesting. On success the
 * response data is posted; on failure an empty page is posted and the error text goes to
 * showMessage.
 */
package com.evdatec.modules.message.list

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.Message
import com.evdatec.data.bean.PageData
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.UserApi

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MessageSystemViewModel(context: Application) : BaseViewModel(context) {

    val messageData = MutableLiveData<PageData<Message>>()

    /**
     * Holds the last page requested. After a refresh and two load-mores it is 3.
     */
    var mPage = 1

    fun getData() {
        GlobalScope.launch {
            loading.postValue(true)
            mPage = 1

            // execute blocks, so it runs inside the coroutine rather than on the main thread, and
            // results are sent with postValue.
            val response = Client.retrofit.create(UserApi::class.java).getSysmsg(mPage).execute()
            responseOk(response, {
                messageData.postValue(PageData(true, data))
            }) {
                // A failed refresh posts a page without data, so that its spinner ends.
                messageData.postValue(PageData(true, null))
                showMessage.postValue(second)
            }

            loading.postValue(false)
        }
    }

    fun loadMore() {
        GlobalScope.launch {
            loading.postValue(true)
            // The page is incremented before the request, so the first load-more after a refresh
            // asks for page 2.
            mPage++

            val response = Client.retrofit.create(UserApi::class.java).getSysmsg(mPage).execute()
            responseOk(response, {
                messageData.postValue(PageData(false, data))
            }) {
                // A failed page is stepped back and its spinner ended, so that it can be asked again.
                mPage--
                messageData.postValue(PageData(false, null))
                showMessage.postValue(second)
            }

            loading.postValue(false)
        }
    }
}
