/*
 * Saves a titled list of entries. Inside one coroutine, add uploads each entry's compressed image,
 * if it has one, one request at a time, in list order. It pairs the returned server path with the
 * entry's text, then sends all pairs as one JSON array with the title. loading is posted true
 * before and false after; a successful save also posts the server message and addOkEvent.
 */
package com.evdatec.modules.youAndMe.edit

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.blankj.utilcode.util.FileUtils
import com.evdatec.Event
import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.YuzhiInfo
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.CommonApi
import com.evdatec.data.source.api.YuzhiApi
import com.google.gson.Gson

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class YouAndMeEditViewModel(context: Application) : BaseViewModel(context) {
    val addOkEvent = MutableLiveData<Event<Boolean>>()

    fun add(title: String, data: List<ItemData>?) {
        // An empty list does nothing, but a null list still goes on and sends an empty array with
        // the title.
        if (data?.isEmpty() == true) return
        // No dispatcher is given, so this runs on Dispatchers.Default: the blocking execute()
        // calls stay off the main thread, which is why LiveData is updated with postValue.
        GlobalScope.launch {
            loading.postValue(true)
            val yuzhiList = arrayListOf<YuzhiInfo>()
            data?.forEach {
                var imageServerPath: String? = null
                // Only a non-blank compressPath is uploaded; a null media or null path leaves
                // imageServerPath null, so that entry is saved as text only.
                if (it.media?.compressPath?.isBlank() == false) {
                    val part = arrayListOf<MultipartBody.Part>()
                    it.media?.let { media ->
                        val file = FileUtils.getFileByPath(media.compressPath)
                        val body = RequestBody.create(MediaType.parse("image/jpg"), file)
                        part += MultipartBody.Part.createFormData(
                            "file[]",
                            file.name,
                            body
                        )
                    }
                    Client.retrofit.create(CommonApi::class.java).apply {
                        upload(part).execute().responseOk {
                            // the first returned URL is the uploaded image's server path
                            imageServerPath = this.data?.url?.removeAt(0)
                        }
                    }
                }
                yuzhiList += YuzhiInfo(imageServerPath, it.text)
            }
            Client.retrofit.create(YuzhiApi::class.java).apply {
                add(Gson().toJson(yuzhiList), title).execute().responseOk {
                    showMessage.postValue(msg)
                    addOkEvent.postValue(Event(true))
                }
            }
            loading.postValue(false)
        }
    }
}
