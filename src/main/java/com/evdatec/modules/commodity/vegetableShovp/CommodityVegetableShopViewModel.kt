/*
 * Fetches vegetable categories and paged goods through IndexApi on background coroutines, then
 * posts results to LiveData on the main thread. getCategory picks one of two category endpoints,
 * while refreshGoods and loadMoreGoods share the dishGoods call and the mPage counter. Refresh and
 * load-more results go to separate LiveData, so the screen can tell a replaced list from an
 * appended one. Every request sets loading to false once its response is handled.
 */
package com.evdatec.modules.commodity.vegetableShovp

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.evdatec.VALUE_SHUCAI
import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.Category
import com.evdatec.data.bean.Good
import com.evdatec.data.source.BaseResponse
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.IndexApi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import retrofit2.Response

class CommodityVegetableShopViewModel(context: Application) :
    BaseViewModel(context) {

    val categoryData = MutableLiveData<List<Category>>()
    val refreshGoodsData = MutableLiveData<List<Good>>()
    val loadMoreGoodsData = MutableLiveData<List<Good>>()

    /**
     * Holds the last category response, written on the background coroutine and read in the
     * main-thread block.
     */
    lateinit var data: Response<BaseResponse<List<Category>>>

    var mPage = 1

    fun getCategory(type: Int) {
        GlobalScope.launch {
            // VALUE_SHUCAI selects dishCategory, and any other type selects qingshiCategory.
            if (type == VALUE_SHUCAI) {
                // execute() blocks the background coroutine until the response arrives, so data is
                // set before the main-thread block reads it.
                data = Client.retrofit.create(IndexApi::class.java)
                    .dishCategory()
                    .execute()
            } else {
                data = Client.retrofit.create(IndexApi::class.java)
                    .qingshiCategory()
                    .execute()
            }

            // LiveData.value may only be set on the main thread, hence the switch to
            // Dispatchers.Main.
            launch(Dispatchers.Main) {
                responseOk(data) {
                    categoryData.value = this.data
                }
                loading.value = false
            }

        }
    }

    fun refreshGoods(id: String?) {
        // A null id sends no request and leaves mPage and loading unchanged.
        if (id == null) return
        // The page is reset before the request starts, so a later load-more continues from page 2.
        mPage = 1
        GlobalScope.launch {
            val data = Client.retrofit.create(IndexApi::class.java)
                .dishGoods(id, mPage)
                .execute()

            launch(Dispatchers.Main) {
                responseOk(data, {
                    refreshGoodsData.value = this.data
                }) {
                    // A failed refresh posts no goods, so the screen ends its refresh.
                    refreshGoodsData.value = null
                    showMessage.value = second
                }
                loading.value = false
            }

        }
    }

    fun loadMoreGoods(id: String?) {
        if (id == null) return
        // The page advances before the request, so the first load-more after a refresh asks for
        // page 2. A failure steps back, so the next load-more asks for the same page, and posts
        // no goods, so the screen ends its load-more.
        mPage += 1
        GlobalScope.launch {
            val data = Client.retrofit.create(IndexApi::class.java)
                .dishGoods(id, mPage)
                .execute()

            launch(Dispatchers.Main) {
                responseOk(data, {
                    loadMoreGoodsData.value = this.data
                }) {
                    mPage -= 1
                    loadMoreGoodsData.value = null
                    showMessage.value = second
                }
                loading.value = false
            }

        }
    }
}
