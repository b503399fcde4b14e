/*
 * Loads the address list from PersonalApi and publishes it through addressListData, setting the
 * inherited loading flag around each request. Each method runs in a GlobalScope coroutine and
 * calls Retrofit synchronously. setDefault and del then request the list again, so observers get
 * the updated list.
 */
package com.evdatec.modules.address.select

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.Address
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.PersonalApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AddressSelectViewModel(context:Application) : BaseViewModel(context) {

    /**
     * Observers receive each list posted by getData, setDefault or del.
     */
    val addressListData = MutableLiveData<List<Address>>()

    fun getData() {
        GlobalScope.launch {
            loading.postValue(true)
            // execute() blocks this background coroutine until the response arrives.
            val response = Client.retrofit.create(PersonalApi::class.java).addressList().execute()

            // Only here is responseOk run on the main dispatcher; setDefault and del call it on
            // the background coroutine.
            launch(Dispatchers.Main) {
                responseOk(response) {
                    addressListData.postValue(data)
                    loading.postValue(false)
                }
            }

        }
    }

    fun setDefault(id: String){
        GlobalScope.launch {
            loading.postValue(true)
            val response = Client.retrofit.create(PersonalApi::class.java).addressDefault(id).execute()
            responseOk(response) {

                // The list is fetched again so that observers see the new default.
                val listResponse = Client.retrofit.create(PersonalApi::class.java).addressList().execute()
                responseOk(listResponse){
                    addressListData.postValue(data)
                }
                loading.postValue(false)

            }
        }
    }

    fun del(id: String){
        GlobalScope.launch {
            loading.postValue(true)
            val response = Client.retrofit.create(PersonalApi::class.java).addressDel(id).execute()
            responseOk(response) {

                // The list is fetched again so that the deleted address drops out.
                val listResponse = Client.retrofit.create(PersonalApi::class.java).addressList().execute()
                responseOk(listResponse){
                    addressListData.postValue(data)
                }
                loading.postValue(false)

            }
        }
    }

}
