/*
 * Loads, confirms, cancels and pays for a single order through Retrofit services, extending
 * PayViewModel. Each action launches a GlobalScope coroutine that runs a blocking execute() call
 * and brackets it with posts to the inherited loading flag. Results reach observers only through
 * LiveData postValue, since the work runs off the main thread, and only from inside the block
 * passed to responseOk.
 */
package com.evdatec.modules.order.activity

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.LogUtils
import com.evdatec.data.bean.OrderDetail
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.PersonalApi
import com.evdatec.data.source.api.order_pay.OrderPayApi
import com.evdatec.modules.pay.PayViewModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class OrderDetailViewModel(context: Application) :PayViewModel (context){

    /**
     * Both getData and confirmOrder post here, so an observer bound once also sees the refreshed
     * detail after a confirmation.
     */
    val orderDetailData= MutableLiveData<OrderDetail>()
    val cancleOrderOk= MutableLiveData<Boolean>()

    fun getData(id:String){
        GlobalScope.launch {
            loading.postValue(true)
            LogUtils.e("订单id是"+id)
            val response= Client.retrofit.create(PersonalApi::class.java).orderInfo(id).execute()
            responseOk(response){
                orderDetailData.postValue(this.data)
            }
            loading.postValue(false)
        }
    }
    fun confirmOrder(orderId:String, order_number:String){
        GlobalScope.launch {
            loading.postValue(true)
            // The confirm response is not read; the detail is fetched again by orderId afterwards,
            // which is why this method takes both identifiers.
            Client.retrofit.create(OrderPayApi::class.java).comfirmOrder(order_number).execute()
            val response= Client.retrofit.create(PersonalApi::class.java).orderInfo(orderId).execute()
            responseOk(response){
                orderDetailData.postValue(this.data)
            }
            loading.postValue(false)
        }
    }

    fun cancelOrder(order_number:String){
        GlobalScope.launch {
            loading.postValue(true)
            val response= Client.retrofit.create(OrderPayApi::class.java).cancelOrder(order_number).execute()
            responseOk(response){
                cancleOrderOk.postValue(true)
            }
            loading.postValue(false)
        }
    }

    fun pay(order_number: String,pay_type: String){
        // Unlike the other actions, loading is posted before the coroutine is launched; postValue
        // may be called from any thread.
        loading.postValue(true)
        GlobalScope.launch {
            val response= Client.retrofit.create(OrderPayApi::class.java).pay(order_number,pay_type).execute()
            responseOk(response){result->
                getOrderPayInfoResultEvent.postValue(result?.data)
            }
            loading.postValue(false)
        }
    }

}
