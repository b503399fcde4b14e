package com.evdatec.modules.commodity.tenStep

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.Vanilla
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.IndexApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CommodityTenStepListViewModel(context: Application) : BaseViewModel(context) {
    var page = 1

    val refreshDataEvent = MutableLiveData<List<Vanilla>>()
    val loadDataEvent = MutableLiveData<List<Vanilla>>()

    fun refreshData() {
        // execute() blocks, so it runs in a coroutine on the default dispatcher, and results go
        // back with postValue.
        GlobalScope.launch {
            loading.postValue(true)
            // Going back to page 1 means the next loadData asks for page 2.
            page = 1
            val vanillaData = Client.retrofit.create(IndexApi::class.java).vanilla(page = page).execute()
            vanillaData.responseOk({
                refreshDataEvent.postValue(data)
            }) {
                // A failed refresh posts no list, so the screen ends its refresh.
                refreshDataEvent.postValue(null)
                showMessage.postValue(second)
            }
            loading.postValue(false)
        }
    }

    fun loadData() {
        GlobalScope.launch {
            loading.postValue(true)
            // The page number goes up before the request is sent, and back down when it fails, so
            // the next load asks for the same page.
            page += 1
            val vanillaData = Client.retrofit.create(IndexApi::class.java).vanilla(page = page).execute()
            vanillaData.responseOk({
                loadDataEvent.postValue(data)
            }) {
                page -= 1
                loadDataEvent.postValue(null)
                showMessage.postValue(second)
            }
            loading.postValue(false)
        }
    }
}
