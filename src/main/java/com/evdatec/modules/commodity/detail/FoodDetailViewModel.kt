/*
 * Loads a product's detail and comments, sends a collect request and adds items to the cart,
 * publishing results through LiveData fields for a screen to observe. Each action makes blocking
 * Retrofit calls inside a GlobalScope coroutine, then switches to the main dispatcher and hands
 * each response to responseOk, whose callback posts the result. collect changes the GoodDetail
 * already held in detailData in place.
 */
package com.evdatec.modules.commodity.detail

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.LogUtils
import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.Comment
import com.evdatec.data.bean.GoodDetail
import com.evdatec.data.source.api.CartApi
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.GoodsApi
import com.evdatec.data.source.api.PersonalApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.math.abs

class FoodDetailViewModel(context: Application) : BaseViewModel(context) {
    val detailData = MutableLiveData<GoodDetail>()
    val commentData = MutableLiveData<List<Comment>>()
    val addCardOk = MutableLiveData<Boolean>()
    /***
     * 获取数据
     */
    fun getData(id: Long) {
        GlobalScope.launch {
            LogUtils.e("id是"+id)
            // The three requests run one after another on the coroutine's background thread. The
            // recordInc response is discarded, and nothing is posted until all three finish.
            val detailResponse = Client.retrofit.create(GoodsApi::class.java).detail(id).execute()
            Client.retrofit.create(PersonalApi::class.java).recordInc(id.toString()).execute()
            val commentResponse = Client.retrofit.create(GoodsApi::class.java).goodsComment(id).execute()
            launch(Dispatchers.Main) {
                responseOk(detailResponse) { data, _ ->
                    detailData.postValue(data.data)
                }
                responseOk(commentResponse){ data,_->
                    commentData.postValue(data.data)
                }
            }
        }
    }

    /***
     * 收藏
     */
    fun collect(goodsId:String){
        loading.postValue(true)
        GlobalScope.launch {
            val collectResponse = Client.retrofit.create(GoodsApi::class.java).collect(goodsId).execute()
            launch(Dispatchers.Main) {
                responseOk(collectResponse) { _, _ ->
                    detailData.value?.house = abs(detailData.value?.house?.minus(1) ?: 0)
                    // Reposting the same object lets observers see the in-place change.
                    detailData.postValue(detailData.value)
                }
                // This sits outside the callback, so loading is cleared whether or not the
                // callback runs.
                loading.postValue(false)
            }
        }
    }

    /***
     * 加入购物车
     */
    fun addCart(gid: String, type: String, number:String){
        GlobalScope.launch {
            val response = Client.retrofit.create(CartApi::class.java).add(gid,type,number).execute()
            launch(Dispatchers.Main) {
                responseOk(response){_,_->
                    addCardOk.postValue(true)
                    showMessage.postValue("添加成功")
                }
            }
        }
    }

}
