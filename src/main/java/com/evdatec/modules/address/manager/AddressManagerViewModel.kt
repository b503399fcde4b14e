/*
 * Loads the user's address list from PersonalApi into addressListData, and reloads it after an
 * address is set as default or deleted, raising the loading flag before each request. Each method
 * starts a GlobalScope coroutine, makes a blocking Retrofit call with execute(), and passes the
 * response to responseOk, whose block reads data. Changes are never applied to the list locally.
 */
package com.evdatec.modules.address.manager

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.Address
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.PersonalApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AddressManagerViewModel(context: Application) : BaseViewModel(context) {
    /**
     * Written with postValue, so it can be set from background coroutines.
     */
    val addressListData = MutableLiveData<List<Address>>()

    fun getData() {
        GlobalScope.launch {
            loading.postValue(true)
            val response =
                Client.retrofit.create(PersonalApi::class.java).addressList()
                    .execute()
            // Only getData moves to Main before responseOk; setDefault and del call it on the
            // background thread.
            launch(Dispatchers.Main) {
                responseOk(response) {
                    addressListData.postValue(data)
                    loading.postValue(false)
                }
            }
        }
    }

    fun setDefault(id: String) {
        GlobalScope.launch {
            loading.postValue(true)
            val response =
                Client.retrofit.create(PersonalApi::class.java).addressDefault(id)
                    .execute()
            responseOk(response) {
                // Reloads the whole list so the new default comes from the server.
                val addressDataResponse = Client.retrofit.create(PersonalApi::class.java).addressList().execute()
                responseOk(addressDataResponse) {
                    addressListData.postValue(data)
                }
                // Sits outside the inner responseOk block, so it runs whether or not the reload
                // passes that check.
                loading.postValue(false)
            }
        }
    }

    fun del(id: String) {
        GlobalScope.launch {
            loading.postValue(true)
            val response =
                Client.retrofit.create(PersonalApi::class.java).addressDel(id)
                    .execute()
            responseOk(response) {
                // Reloads so the deleted address drops out of the list.
                val addressDataResponse = Client.retrofit.create(PersonalApi::class.java).addressList().execute()
                responseOk(addressDataResponse) {
                    addressListData.postValue(data)
                }
                loading.postValue(false)
            }
        }
    }
}
