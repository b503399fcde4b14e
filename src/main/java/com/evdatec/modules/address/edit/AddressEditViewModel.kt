/*
 * Checks the address form fields and sends add, edit and delete requests through the Retrofit
 * PersonalApi, reporting results through LiveData. Each action makes a blocking call on a
 * GlobalScope coroutine, then passes the response to responseOk on the main dispatcher. If a check
 * fails, the code posts a prompt to showMessage and sends no request. Add and edit both report
 * success on addAddressOk, while delete uses delOk and sets loading around its call.
 */
package com.evdatec.modules.address.edit

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.evdatec.base.BaseViewModel
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.PersonalApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AddressEditViewModel(context: Application) : BaseViewModel(context) {
    val context: Application = context

    /**
     * Set to true after a successful add or edit, so an observer cannot tell which one succeeded.
     */
    val addAddressOk = MutableLiveData<Boolean>()
    val delOk = MutableLiveData<Boolean>()

    fun addAddress(phone: String, city: String, info: String, status: Int, name: String, number: String) {
        // Fields are checked in the order name, phone, city, detail, and only the first blank one
        // is reported. For example, a blank name and a blank phone show only the name prompt.
        // Whitespace-only input counts as blank.
        if (name.isBlank()) {
            showMessage.postValue("请填写收货人姓名")
            return
        }
        if (phone.isBlank()) {
            showMessage.postValue("请填写电话号码")
            return
        }
        if (city.isBlank()) {
            showMessage.postValue("请选择城市")
            return
        }
        if (info.isBlank()) {
            showMessage.postValue("请填写详细地址")
            return
        }
        // execute() blocks, so it runs away from the main thread. GlobalScope ties the request to
        // no lifecycle.
        GlobalScope.launch {
            val response = Client.retrofit.create(PersonalApi::class.java)
                .addAddress(
                    phone,
                    city,
                    info,
                    status,
                    name,
                    number
                )
                .execute()

            launch(Dispatchers.Main) {
                responseOk(response) {
                    showMessage.postValue(msg)
                    addAddressOk.postValue(true)
                }
            }
        }
    }

    fun editAddress(
        id: String,
        phone: String,
        city: String,
        info: String,
        status: Int,
        name: String,
        number: String
    ) {
        // Uses the same checks as addAddress. The id is not checked.
        if (name.isBlank()) {
            showMessage.postValue("请填写收货人姓名")
            return
        }
        if (phone.isBlank()) {
            showMessage.postValue("请填写电话号码")
            return
        }
        if (city.isBlank()) {
            showMessage.postValue("请选择城市")
            return
        }
        if (info.isBlank()) {
            showMessage.postValue("请填写详细地址")
            return
        }
        GlobalScope.launch {
            val response = Client.retrofit.create(PersonalApi::class.java)
                .editAddress(
                    id,
                    phone,
                    city,
                    info,
                    status,
                    name,
                    number
                )
                .execute()

            launch(Dispatchers.Main) {
                responseOk(response) {
                    showMessage.postValue(msg)
                    addAddressOk.postValue(true)
                }
            }
        }
    }

    fun del(id: String) {
        GlobalScope.launch {
            // postValue is used because this runs on a background thread.
            loading.postValue(true)
            val response = Client.retrofit.create(PersonalApi::class.java)
                .addressDel(id)
                .execute()

            launch(Dispatchers.Main) {
                responseOk(response) {
                    delOk.postValue(true)
                }
                // This sits outside the success block, so loading is reset whether or not that
                // block runs.
                loading.postValue(false)
            }
        }
    }
}
