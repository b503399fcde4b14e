/*
 * Drives a checkout screen: each public method runs blocking Retrofit calls from OrderPayApi
 * inside a GlobalScope coroutine and reports results through the LiveData fields the view
 * observes. getData loads the order setup and the address, calculate prices the goods,
 * refreshAddress reloads the address, and pay checks the user's choices, creates the order and
 * then requests payment data for it. The inherited loading flag is posted false once each request
 * sequence has returned.
 */
package com.evdatec.modules.pay

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.AppUtils
import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.Address
import com.evdatec.data.bean.InitOrder
import com.evdatec.data.bean.OrderCaculate
import com.evdatec.data.bean.OrderPay
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.order_pay.GoodsRequest
import com.evdatec.data.source.api.order_pay.OrderPayApi
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

open class PayViewModel(context: Application) : BaseViewModel(context) {

    val calculateData: MutableLiveData<OrderCaculate> = MutableLiveData()
    /**
     * Receives the Pair handed to calculate's second responseOk block; its second element is also
     * posted to showMessage.
     */
    val calculateError: MutableLiveData<Pair<Int, String>> = MutableLiveData()
    val addressData: MutableLiveData<Address> = MutableLiveData()
    val initOrderData: MutableLiveData<InitOrder> = MutableLiveData()
    /**
     * Set only from inside the createOrder handling in pay, so it fires after an order has been
     * created and the pay request has returned.
     */
    val getOrderPayInfoResultEvent: MutableLiveData<OrderPay> = MutableLiveData()
    /**
     * Carries the prompt text when pay is called without a positive address_id, so the view can
     * offer to add an address.
     */
    val showAddAddressDialog: MutableLiveData<String> = MutableLiveData()

    fun getData() {
        GlobalScope.launch {
            // execute blocks, so the address request starts only after initOrder returns; both
            // results are then handled together on the main dispatcher.
            val initOrderResult = Client.retrofit.create(OrderPayApi::class.java).initOrder().execute()
            val addressResult = Client.retrofit.create(OrderPayApi::class.java).address().execute()
            launch(Dispatchers.Main) {
                initOrderResult.responseOk({
                    initOrderData.postValue(data)
                })
                addressResult.responseOk({
                    addressData.postValue(data)
                })
                loading.postValue(false)
            }
        }
    }

    fun calculate(goodsList: MutableList<GoodsRequest>, coupon_id: String, silver_status: String, delivery_type: String) {
        GlobalScope.launch {
            // The goods list is sent as one JSON string built by Gson rather than as separate
            // fields.
            val result = Client.retrofit.create(OrderPayApi::class.java).calculate(Gson().toJson(goodsList), coupon_id, silver_status, delivery_type = delivery_type).execute()
            launch(Dispatchers.Main) {
                result.responseOk({
                    calculateData.postValue(data)
                }, {
                    calculateError.postValue(this)
                    showMessage.postValue(second)
                })
                loading.postValue(false)
            }
        }
    }

    fun refreshAddress() {
        GlobalScope.launch {
            val result = Client.retrofit.create(OrderPayApi::class.java).address().execute()
            launch(Dispatchers.Main) {
                result.responseOk({
                    addressData.postValue(data)
                })
                loading.postValue(false)
            }
        }
    }

    /**
     * Checks run in this order: delivery type, pay type, installed wallet app, address. The first
     * failure posts its message and returns before loading is set or any request starts.
     */
    fun pay(coupon_id: String?, pay_type: String, silver_status: String, address_id: Long, delivery_type: String, goods: String,
            deliveryDate: String, remarks: String) {
        if (delivery_type.isBlank()) {
            showMessage.postValue("请选择配送方式")
            return
        }
        if (pay_type.isBlank()) {
            showMessage.postValue("请选择支付方式")
            return
        }
        // Pay types other than "1" and "2" skip the installed-app check.
        if (pay_type == "2") {
            // 检查是否安装支付宝
            if (!AppUtils.isAppInstalled("com.eg.android.AlipayGphone")) {
                showMessage.postValue("未安装支付宝")
                return
            }
        } else if (pay_type == "1") {
            // 检查是否安装微信
            if (!AppUtils.isAppInstalled("com.tencent.mm")) {
                showMessage.postValue("未安装微信")
                return
            }
        }
        if (address_id <= 0) {
            showAddAddressDialog.postValue("请先添加收货地址")
            return
        }
        loading.postValue(true)
        GlobalScope.launch {
            // A null coupon_id is sent as an empty string.
            val createOrderResult = Client.retrofit.create(OrderPayApi::class.java).createOrder(coupon_id ?: "", silver_status, address_id, delivery_type, goods, remarks, deliveryDate).execute()
            createOrderResult.responseOk({
                // The pay request is chained inside the first block passed to createOrder's
                // responseOk, so it runs only from there; a missing order number is sent as "".
                Client.retrofit.create(OrderPayApi::class.java).pay(it?.data?.order_number ?: "", pay_type).execute().responseOk({ orderPay ->
                    getOrderPayInfoResultEvent.postValue(orderPay?.data)
                })
            })
            // Reached after the chained calls return, whichever responseOk block ran.
            loading.postValue(false)
        }
    }
}
