/*
 * Loads the data for a category screen: the category list, the banner adverts with the first page
 * of goods for a chosen category, and later pages of goods. Each loader turns on the shared
 * loading flag of mainViewModel and runs blocking Retrofit execute() calls in a GlobalScope
 * coroutine. It then moves to the main thread, passes each response to mainViewModel.responseOk,
 * whose callbacks fill the LiveData, and turns the flag off. mainViewModel must be assigned before
 * any loader runs. getAdvertAndGoods resets the page counter that getGoods advances.
 */
package com.evdatec.modules.main.fragment

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.blankj.utilcode.util.LogUtils
import com.evdatec.Event
import com.evdatec.data.bean.Advert
import com.evdatec.data.bean.Category
import com.evdatec.data.bean.Good
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.IndexApi
import com.evdatec.modules.main.MainViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PinZhuanViewModel(context: Application) : AndroidViewModel(context) {

    /**
     * Being lateinit, any loader called before this is set throws
     * UninitializedPropertyAccessException at its first line.
     */
    lateinit var mainViewModel: MainViewModel

    val bannerData = MutableLiveData<List<Advert>>()

    val categoryData = MutableLiveData<List<Category>>()

    val commodityData = MutableLiveData<List<Good>>()
    val commodityLoadMoreData = MutableLiveData<List<Good>>()

    /**
     * Holds the last goods page loaded; it starts at 1 because getAdvertAndGoods loads the first
     * page without passing a page number.
     */
    private var mPageIndex = 1

    fun getData() {
        mainViewModel.loading.value = true
        GlobalScope.launch {
            val categoryResponse = Client.retrofit.create(IndexApi::class.java).pincategory().execute()

            // LiveData.value may only be set on the main thread, so results and the loading flag
            // are written inside this nested launch.
            launch(Dispatchers.Main) {
                mainViewModel.responseOk(categoryResponse) { bean ->
                    categoryData.value = bean.data
                }

                mainViewModel.loading.value = false
            }
        }
    }

    val selectedCategoryPosition = MutableLiveData<Int>()

    fun getAdvertAndGoods(goodCategoryId: Long, advertCategoryId: Long, c_name: String) {
        mainViewModel.loading.value = true
        mPageIndex = 1
        GlobalScope.launch {

            // The two requests run one after the other in this coroutine, so the banner and the
            // goods are published together in one main-thread step.
            val advertResponse = Client.retrofit.create(IndexApi::class.java).pinAdvert(advertCategoryId).execute()
            val goodsResponse = Client.retrofit.create(IndexApi::class.java).pinGoods(goodCategoryId).execute()

            launch(Dispatchers.Main) {
                mainViewModel.responseOk(advertResponse) { bean ->
                    bannerData.value = bean.data
                }

                mainViewModel.responseOk(goodsResponse) { bean ->

                    // Tag every good with the name of its category
                    for (i in 0 until bean.data?.size!!) {
                        bean.data?.get(i)?.cname = c_name
                    }
                    commodityData.value = bean.data
                }

                mainViewModel.loading.value = false
            }
        }
    }



    fun getGoods(goodCategoryId: Long) {
        mainViewModel.loading.value = true
        // Incremented before the request, so after getAdvertAndGoods loads page 1 the next call
        // asks for page 2, then 3. The page is read here, not later on the background thread.
        val page = ++mPageIndex

        GlobalScope.launch {

            val goodsResponse = Client.retrofit.create(IndexApi::class.java).pinGoods(goodCategoryId, page).execute()

            launch(Dispatchers.Main) {

                mainViewModel.responseOk(goodsResponse, { bean ->
                    LogUtils.e("数据是"+ bean.data)
                    // Later pages go to their own LiveData, apart from commodityData, so observers
                    // can tell a first page from an added one.
                    commodityLoadMoreData.value = bean.data
                }) {
                    // A failed page is stepped back and its spinner ended, so that it can be asked again.
                    mPageIndex--
                    commodityLoadMoreData.value = null
                    mainViewModel.showMessage.value = second
                }

                mainViewModel.loading.value = false
            }
        }
    }

    val selectedCategoryEvent = MutableLiveData<Event<Int>>()

}
