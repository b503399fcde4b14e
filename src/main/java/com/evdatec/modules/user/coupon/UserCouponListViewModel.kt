/*
 * Loads coupons of one type off the main thread and publishes them paired with that type, so
 * observers can match the result to their tab. The loading flag is switched on before the request
 * starts.
 */
package com.evdatec.modules.user.coupon

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.Coupon
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.PersonalApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserCouponListViewModel(context: Application) : BaseViewModel(context) {

    val couponData = MutableLiveData<Pair<Int, List<Coupon>?>>()

    fun getData(type: Int) {
        loading.value = true
        // The blocking execute call runs in GlobalScope's default dispatcher. The result is then
        // handled in a child coroutine on Main, where setting loading.value directly is allowed.
        GlobalScope.launch {
            val result = Client.retrofit
                .create(PersonalApi::class.java)
                .coupon(type)
                .execute()
            launch(Dispatchers.Main) {
                result.responseOk { _ ->
                    couponData.postValue(Pair(type, this.data))
                }
                loading.value = false
            }
        }
    }
}
