/*
 * Holds shared view-model state and checks Retrofit responses. The base activity observes loading
 * and showMessage. The responseOk overloads, with or without an error handler, lead to the
 * three-argument one, which runs either a success block or an error handler.
 */
package com.evdatec.base

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.evdatec.data.source.BaseResponse

import kotlin.Pair

import retrofit2.Response

open class BaseViewModel(context: Application) : AndroidViewModel(context) {

    val loading = MutableLiveData<Boolean>()
    val showMessage = MutableLiveData<String>()


    /**
     * By default, the message half of the error pair is posted to showMessage, so the activity
     * shows it as a toast.
     */
    fun <T> responseOk(
        response: Response<BaseResponse<T>>,
        success: BaseResponse<T>.(BaseResponse<T>) -> Unit
    ) = responseOk(response, success) { showMessage.postValue(second) }

    @JvmName("responseOkOf")
    fun <T> Response<BaseResponse<T>>.responseOk(success: BaseResponse<T>.(BaseResponse<T>) -> Unit) =
        responseOk(this, success)

    @JvmName("responseOkOrElse")
    fun <T> Response<BaseResponse<T>>.responseOk(
        success: BaseResponse<T>.(BaseResponse<T>) -> Unit,
        errorHandler: Pair<Int, String>.() -> Unit
    ) = responseOk(this, success, errorHandler)

    fun <T> BaseViewModel.responseOk(
        response: Response<BaseResponse<T>>,
        ok: (BaseResponse<T>, BaseResponse<T>) -> Unit
    ) = responseOk(response) { ok(this, it) }

    fun <T> responseOk(
        data: Response<BaseResponse<T>>,
        action: BaseResponse<T>.(BaseResponse<T>) -> Unit,
        errorHandler: Pair<Int, String>.() -> Unit
    ) {
        // Success needs both a 2xx HTTP status and a body code of 200. The body is passed as both
        // receiver and argument, and loading is reset to false only on failure.
        if (data.isSuccessful && data.body()?.code == 200) {
            if (data.body() != null) action.invoke(data.body()!!, data.body()!!)
        } else {
            loading.postValue(false)
            // Example: an HTTP 404 with no body gives code 0 and the HTTP status message, and a
            // null message becomes "".
            val msg = data.body()?.msg ?: data.message()
            errorHandler.invoke(Pair(data.body()?.code ?: 0, msg ?: ""))
        }
    }

}
