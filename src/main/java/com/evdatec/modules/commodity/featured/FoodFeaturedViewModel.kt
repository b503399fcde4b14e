package com.evdatec.modules.commodity.featured

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.Good
import com.evdatec.data.bean.PageData
import com.evdatec.data.source.api.Api
import com.evdatec.data.source.api.Client

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FoodFeaturedViewModel (context: Application): BaseViewModel(context) {
     /**
      * Page numbers start at 1; getData resets to 1 and loadMore increments before requesting, so
      * the first load-more asks for page 2. A failed load-more steps back, so the next one asks for
      * the same page; a failure posts a page without data, so the screen ends its spinner.
      */
     private var mPage=1
    val goodsData: MutableLiveData<PageData<Good>> = MutableLiveData()

    fun getData(id:String){
        mPage=1
        GlobalScope.launch {
            // execute() blocks, so it runs in a coroutine, and results go out through postValue
            // from that background thread.
            val response= Client.retrofit.create(Api::class.java).goods(mPage,id).execute()
            responseOk(data = response,
                action ={ resp->
                    goodsData.postValue(PageData(true,resp.data))
                }) {
                    goodsData.postValue(PageData(true,null))
                    showMessage.postValue(second)
                }
        }
    }
    fun loadMore(id:String){
        mPage++
        GlobalScope.launch {
            val response= Client.retrofit.create(Api::class.java).goods(mPage,id).execute()
            responseOk(data = response,
                action ={ resp->
                    goodsData.postValue(PageData(false,resp.data))
                }) {
                    mPage--
                    goodsData.postValue(PageData(false,null))
                    showMessage.postValue(second)
                }
        }

    }

}
