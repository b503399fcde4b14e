/*
 * Loads one foodie entry's detail and its paged comments, and posts new comments, by running
 * blocking Retrofit calls on a `GlobalScope` coroutine and switching to `Dispatchers.Main` to
 * publish results to LiveData. `getData` starts over at page 1, and `loadMoreComment` counts up
 * from there using the shared `mPage` counter. The `loading` flag brackets `getData` and `comment`
 * but not paging.
 */
package com.evdatec.modules.foodie.detail

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.Comment
import com.evdatec.data.bean.Foodie
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.IndexApi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FoodieCollegeDetailViewModel(context: Application) : BaseViewModel(context) {
    // 详情数据
    val detailData = MutableLiveData<Foodie>()
    // 请求评论数据
    val refreshCommentData = MutableLiveData<List<Comment>>()
    // 加载更多评论
    val loadMoreCommentData = MutableLiveData<List<Comment>>()
    // 评论成功
    val commentOkData = MutableLiveData<List<Comment>>()
    // 评论页数
    private var mPage = 1

    fun getData(id: String) {
        loading.value = true
        // Reset before the launch, so the first comment request always asks for page 1 and later
        // load-more calls continue from it.
        mPage = 1
        GlobalScope.launch {
            // `execute()` blocks, so the info request finishes before the comment request starts,
            // and both results are published in one main-thread block.
            val infoResponse = Client.retrofit.create<IndexApi>(IndexApi::class.java).foodieInfo(id).execute()
            val commentResponse = Client.retrofit.create<IndexApi>(IndexApi::class.java).foodieComment(id, mPage).execute()
            launch(Dispatchers.Main) {
                responseOk(infoResponse) {
                    detailData.value = it.data
                }
                responseOk(commentResponse) {
                    refreshCommentData.value = it.data
                }
                // Cleared only after both response handlers have run.
                loading.value = false
            }
        }
    }

    fun loadMoreComment(id: String) {
        // Incremented before the request, so after `getData` the first load-more asks for page 2.
        mPage++
        GlobalScope.launch {
            val commentResponse = Client.retrofit.create<IndexApi>(IndexApi::class.java).foodieComment(id, mPage).execute()
            launch(Dispatchers.Main) {
                responseOk(commentResponse, {
                    loadMoreCommentData.value = it.data
                }) {
                    // A failed page is stepped back and its spinner ended, so that it can be asked again.
                    mPage--
                    loadMoreCommentData.value = null
                    showMessage.value = second
                }
            }
        }
    }

    fun comment(id: String, content: String) {
        // Empty or whitespace-only text stops here, before `loading` is set or any request is
        // made.
        if (content.isBlank()) {
            showMessage.value = "请先填写评论内容"
            return
        }
        loading.value = true
        GlobalScope.launch {
            val response = Client.retrofit.create<IndexApi>(IndexApi::class.java).foodieInsert(id, content).execute()
            launch(Dispatchers.Main) {
                responseOk(response) {
                    commentOkData.value = it.data
                }
                loading.value = false
            }
        }
    }
}
