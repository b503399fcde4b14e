/*
 * Loads an order's details and posts a comment on an order, optionally with images. Any images are
 * uploaded first in one multipart request, and the returned URLs are joined with commas and handed
 * to the comment request. Each request runs synchronously inside a GlobalScope coroutine,
 * publishes its result with postValue, and is wrapped by setting the loading flag on and then off.
 */
package com.evdatec.modules.order.activity

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.FileUtils
import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.OrderDetail
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.CommonApi
import com.evdatec.data.source.api.PersonalApi
import com.evdatec.data.source.api.order_pay.OrderPayApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class OrderCommentViewModel(context: Application) : BaseViewModel(context) {

    val orderDetailData = MutableLiveData<OrderDetail>()
    val commentOk=MutableLiveData<Boolean>()

    fun getData(id: String) {
        GlobalScope.launch {
            loading.postValue(true)
            val request = Client.retrofit.create(PersonalApi::class.java)
                .orderInfo(id)
            // execute() blocks the coroutine's worker thread until the response arrives.
            val response = request.execute()
            responseOk(response) { success, _ ->
                orderDetailData.postValue(success.data)
            }
            loading.postValue(false)
        }
    }

    fun add(order_number: String, content: String, fileList: List<String>?) {
        // Only blank content combined with a non-null empty list is rejected here; a null list
        // skips this check.
        if (content.isBlank() && fileList != null && fileList.isEmpty()) {
            showMessage.postValue("请填写内容或选择图片")
            return
        }
        // loading is switched on before the coroutine starts, so it is already set when add
        // returns.
        loading.postValue(true)
        GlobalScope.launch {
            if (fileList != null && fileList.isNotEmpty()) {
                val parts = arrayListOf<MultipartBody.Part>()
                fileList.forEach {
                    val file = FileUtils.getFileByPath(it)
                    val requestFile =
                        RequestBody.create(MediaType.parse("multipart/form-data"), file)
                    parts.add(
                        MultipartBody.Part.createFormData(
                            "file[]",
                            file.name,
                            requestFile
                        )
                    )
                }
                val request = Client.retrofit.create(CommonApi::class.java)
                    .upload(parts)
                val response = request.execute()
                responseOk(response) { success, _ ->
                    val files = success.data?.url;
                    // Join the uploaded URLs into a comma-separated list
                    var paths = ""
                    // For URLs [a, b] this builds "a,b,", and the trimming below gives "a,b".
                    files?.forEach {
                        paths += "$it,"
                    }
                    if (paths.isNotEmpty()) {
                        paths = paths.substring(0, paths.length - 1)
                    }
                    // The comment is posted only from inside the upload's success callback.
                    addContent(order_number, content, paths)
                }
            } else {
                addContent(order_number, content, null)
            }
            loading.postValue(false)
        }
    }


    private fun addContent(order_number: String, content: String, files: String?) {
        val request = Client.retrofit.create(OrderPayApi::class.java)
            .comment(order_number,files ?: "",content)
        val response = request.execute()
        responseOk(response) { success, _ ->
            commentOk.postValue(true)
        }
    }

}
