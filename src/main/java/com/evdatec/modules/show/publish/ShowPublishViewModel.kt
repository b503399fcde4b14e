/*
 * Publishes a show in two steps on a background coroutine. When files are chosen, it uploads them
 * as one multipart request and then creates the show with the returned URLs. Without files, it
 * creates a text-only show with an empty URL string. loading wraps the whole run, and publishOk
 * fires only when the create call succeeds.
 */
package com.evdatec.modules.show.publish

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.FileUtils
import com.evdatec.base.BaseViewModel
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.CommonApi
import com.evdatec.data.source.api.PlacardApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ShowPublishViewModel(context: Application) : BaseViewModel(context) {

    /**
     * Watched by ShowPublishActivity, which closes itself on any value.
     */
    val publishOk = MutableLiveData<Boolean>()

    /**
     * Uploads the files (images, or one video) first, then creates the show with their URLs joined
     * by commas. look_type: 1 text, 2 images, 3 video.
     */
    fun publish(content: String, end_content: String, fileList: List<String>, look_type: Int) {
        // A blank title stops here, before loading is switched on.
        if (content.isBlank()) {
            showMessage.postValue("请输入标题")
            return
        }
        loading.postValue(true)
        // The blocking execute() calls below run on the coroutine's background thread, not on the
        // main thread.
        GlobalScope.launch {
            if (fileList.isNotEmpty()) {
                // Every path becomes a part under the same field name "file[]", sent with the
                // file's own name.
                val parts = fileList.map {
                    val file = FileUtils.getFileByPath(it)
                    MultipartBody.Part.createFormData(
                        "file[]",
                        file.name,
                        RequestBody.create(MediaType.parse("multipart/form-data"), file)
                    )
                }
                val response = Client.retrofit.create(CommonApi::class.java).upload(parts).execute()
                // Nothing is published when the upload fails.
                responseOk(response) {
                    // For example, the URLs ["a.jpg", "b.jpg"] become "a.jpg,b.jpg"; null data or
                    // a null url list sends "".
                    add(data?.url?.joinToString(",") ?: "", content, end_content, look_type)
                }
            } else {
                add("", content, end_content, look_type)
            }
            // Reached after either branch, whether the calls succeeded or not, so the spinner is
            // cleared after an upload failure too.
            loading.postValue(false)
        }
    }

    /**
     * Called from the coroutine only, so its blocking call never runs on the main thread.
     */
    private fun add(content_url: String, content: String, end_content: String, look_type: Int) {
        val response = Client.retrofit.create(PlacardApi::class.java)
            .add(content_url, content, end_content, look_type).execute()
        responseOk(response) {
            publishOk.postValue(true)
        }
    }
}
