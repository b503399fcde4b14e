/*
 * Loads a record's detail and its paged comments, deletes a record, fetches further comment pages
 * and posts new comments. Each call runs blocking Retrofit requests on a GlobalScope coroutine,
 * then switches to the main dispatcher to publish results into LiveData when responseOk accepts
 * them, and clears the inherited loading flag. The mCurrentPage counter links getData and
 * getMoreCommentData.
 */
package com.evdatec.modules.youAndMe.detail

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.Comment
import com.evdatec.data.bean.YuzhiDetail
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.PlacardApi
import com.evdatec.data.source.api.YuzhiApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class YouAndMeDetailViewModel(context: Application) : BaseViewModel(context) {
    val detailListData = MutableLiveData<YuzhiDetail>()
    val commentListData = MutableLiveData<List<Comment>>()
    val commentMoreListData = MutableLiveData<List<Comment>>()
    val deleteOk = MutableLiveData<Boolean>()
    val commentOk = MutableLiveData<List<Comment>>()
    /**
     * getData requests whatever page this holds, while getMoreCommentData raises it before each
     * request.
     */
    private var mCurrentPage = 1

    fun getData(id: Long) {
        GlobalScope.launch {
            //网络请求
            val detailData = Client.retrofit
                .create(YuzhiApi::class.java)
                .info(id)
                .execute()
            // Both requests run one after the other on the same background thread, and the
            // comments are requested whatever the detail response was.
            val commentData = Client.retrofit
                .create(YuzhiApi::class.java)
                .commentList(id, mCurrentPage)
                .execute()
            //开始绘制UI
            launch(Dispatchers.Main) {
                detailData.responseOk {
                    detailListData.value = data
                }
                commentData.responseOk {
                    commentListData.value = data
                }
                // Cleared only after both responses are handled; getData never sets loading to
                // true itself.
                loading.value = false
            }
        }
    }

    fun delete(id: String) {
        GlobalScope.launch {
            // postValue is used because this runs off the main thread, unlike the other methods,
            // which set loading before launching.
            loading.postValue(true)
            val deleteInfoData = Client.retrofit
                .create(PlacardApi::class.java)
                .deleteYuzhi(id)
                .execute()
            //开始绘制UI
            launch(Dispatchers.Main) {
                deleteInfoData.responseOk {
                    deleteOk.value = true
                }
            }
            // The main-thread block above is launched but not awaited, so this can be posted
            // before deleteOk is set.
            loading.postValue(false)
        }
    }

    fun getMoreCommentData(id: Long) {
        loading.value = true
        // Raised on the main thread before the request, so from page 1 the call asks for page 2.
        mCurrentPage++
        GlobalScope.launch {
            //网络请求
            val response = Client.retrofit
                .create(YuzhiApi::class.java)
                .commentList(id, mCurrentPage)
                .execute()
            //开始绘制UI
            launch(Dispatchers.Main) {
                response.responseOk({
                    commentMoreListData.value = data
                }) {
                    // A failed page is asked for again next time, and null finishes the footer.
                    mCurrentPage--
                    commentMoreListData.value = null
                    showMessage.postValue(second)
                }
                loading.value = false
            }
        }
    }

    fun comment(pid: String, content: String) {
        // Content such as three spaces stops here, before any request or loading change.
        if (content.isBlank()) {
            showMessage.value = "请输入评论内容"
            return
        }
        loading.value = true
        GlobalScope.launch {
            //网络请求
            val response = Client.retrofit
                .create(YuzhiApi::class.java)
                .comment(pid, content)
                .execute()
            //开始绘制UI
            launch(Dispatchers.Main) {
                response.responseOk {
                    // The server's message is shown, and the returned comment list is published.
                    showMessage.value = msg
                    commentOk.value = data
                }
                loading.value = false
            }
        }
    }
}
