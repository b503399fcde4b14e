package com.evdatec.modules.order.activity

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.OrderList
import com.evdatec.data.bean.PageData
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.PersonalApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class OrderListViewModel(context: Application) : BaseViewModel(context) {

    val orderData = MutableLiveData<PageData<OrderList>>()

    private var mPage = 1

    /**
     * Resets to page 1 before the call, so a refresh always starts paging from the top. A failed
     * refresh posts an empty refresh page, so the screen ends its refresh.
     */
    fun getData(type: Int) {
        GlobalScope.launch {
            mPage = 1
            // The call is a blocking execute() off the main thread, so the result is delivered
            // with postValue.
            responseOk(Client.retrofit.create(PersonalApi::class.java).order(type, mPage).execute(), { _ ->
                orderData.postValue(PageData(true, this.data))
            }) {
                orderData.postValue(PageData(true, null))
                showMessage.postValue(second)
            }
        }
    }

    fun loadMore(type: Int) {
        GlobalScope.launch {
            // Advances before the call. For example, after a refresh (page 1) the first load-more
            // asks for page 2. A failure steps back, so the next load-more asks for the same page,
            // and posts an empty page so the screen ends its load-more.
            mPage += 1
            responseOk(Client.retrofit.create(PersonalApi::class.java).order(type, mPage).execute(), { _ ->
                orderData.postValue(PageData(false, this.data))
            }) {
                mPage -= 1
                orderData.postValue(PageData(false, null))
                showMessage.postValue(second)
            }
        }

    }

}
