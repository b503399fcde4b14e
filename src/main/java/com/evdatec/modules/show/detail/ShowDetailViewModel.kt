/*
 * Loads a show's detail and comments and sends the results to observers through the LiveData
 * fields. Each method runs a blocking Retrofit call inside a GlobalScope coroutine and hands the
 * response to responseOk with a block that runs on success. Most methods switch to
 * Dispatchers.Main before touching LiveData, because value may only be set on the main thread.
 * Comment paging shares mCommentPage: refreshComment resets it and loadMoreComment advances it, so
 * the two must be used in that order.
 */
package com.evdatec.modules.show.detail

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.Comment
import com.evdatec.data.bean.ShowDetail
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.PlacardApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ShowDetailViewModel(context: Application): BaseViewModel(context) {

    val showDetailData = MutableLiveData<ShowDetail>()
    val praiseOk = MutableLiveData<ShowDetail>()
    val refreshCommentList = MutableLiveData<List<Comment>>()
    val loadMoreCommentList = MutableLiveData<List<Comment>>()
    val commentOk = MutableLiveData<List<Comment>>()       //发表评论成功后返回的评论列表
    val deleteCommentOk = MutableLiveData<Boolean>()
    val deleteOk = MutableLiveData<Boolean>()

    /**
     * Number of the last comment page asked for. It starts at 1, refreshComment resets it and
     * loadMoreComment raises it.
     */
    private var mCommentPage = 1

    fun getData(id : String){
        GlobalScope.launch {
            // execute() blocks the thread, so the call runs in the background coroutine and its
            // result is handed to Main afterwards.
            val response = Client.retrofit.create(PlacardApi::class.java).info(id).execute()

            launch(Dispatchers.Main) {
                responseOk(response = response , success = {
                    showDetailData.value = data
                })

            }
        }
    }

    fun praise(id : String, praise : Int){
        GlobalScope.launch {
            val response = Client.retrofit.create(PlacardApi::class.java).fabulousInc(praise,id).execute()
            launch(Dispatchers.Main) {
                // The like count is adjusted locally instead of being fetched again. A praise of 0
                // lowers it by one, for example 5 to 4, and any other value raises it, for example
                // 5 to 6. If no detail has loaded yet, the safe calls change nothing and praiseOk
                // receives null.
                responseOk(response = response , success = {
                    showDetailData.value?.fabulous = praise
                    if (praise == 0) {
                        showDetailData.value?.fabulous_number = showDetailData.value?.fabulous_number?.minus(1)
                    }else{
                        showDetailData.value?.fabulous_number = showDetailData.value?.fabulous_number?.plus(1)
                    }

                    praiseOk.value = showDetailData.value
                })
                loading.value = false
            }
        }
    }

    fun refreshComment(pid : String){
        mCommentPage = 1
        GlobalScope.launch {
            val response = Client.retrofit.create(PlacardApi::class.java).commentList(pid,mCommentPage).execute()

            launch(Dispatchers.Main) {
                responseOk(response = response , success = {
                    refreshCommentList.value = data
                })
                loading.value = false

            }
        }
    }

    fun loadMoreComment(pid : String){
        // The page is raised before the launch, so the first call after a refresh asks for page 2.
        mCommentPage++
        GlobalScope.launch {
        val response = Client.retrofit.create(PlacardApi::class.java).commentList(pid, mCommentPage).execute()
            launch(Dispatchers.Main) {
                // The third lambda is the failure path of responseOk.
                responseOk(response, {
                    loadMoreCommentList.value = data
                }) {
                    // A failed page is asked for again next time, and null finishes the footer.
                    mCommentPage--
                    loadMoreCommentList.value = null
                    showMessage.postValue(second)
                }
            }
        }
    }

    fun comment(pid : String, content : String){
        loading.value = true

        GlobalScope.launch {
            val response = Client.retrofit.create(PlacardApi::class.java).comment(pid,content).execute()
            launch(Dispatchers.Main) {
                responseOk(response = response, success = {
                    commentOk.value = data
                })
                loading.value = false
            }
        }
    }

    fun deleteComment(id : String, pid : String){
        // postValue is used here, so this call does not need to be made on the main thread.
        loading.postValue(true)

        GlobalScope.launch {
            val response = Client.retrofit.create(PlacardApi::class.java).delComment(id, pid).execute()
            launch(Dispatchers.Main) {
                responseOk(response = response, success = {
                    showMessage.value = msg
                    deleteCommentOk.value = true
                })
                loading.postValue(false)
            }
        }
    }

    /**
     * Unlike the other methods, this one never switches to Main. It calls responseOk on the
     * background coroutine, so every LiveData update goes through postValue.
     */
    fun delete(id : String){
        GlobalScope.launch {
            loading.postValue(true)
            val response = Client.retrofit.create(PlacardApi::class.java).delete(id).execute()

            responseOk(response = response, success = {
                deleteOk.postValue(true)
            })
            loading.postValue(false)
        }
    }

}
