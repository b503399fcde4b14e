/*
 * Backs a shopping cart screen and a version check by calling Retrofit services on GlobalScope
 * coroutines and publishing results through LiveData fields that the UI observes. Each request
 * builds a service from Client.retrofit and runs it with a blocking execute() off the main thread.
 * It then switches to Dispatchers.Main and passes the response to responseOk, whose block reads
 * data. The selected flags on Cart items drive the price sum, the all-checked flag and checkout,
 * while cartListData keeps the last fetched list.
 */
package com.evdatec.modules.main

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.evdatec.Event
import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.Cart
import com.evdatec.data.bean.VersionBean
import com.evdatec.data.source.api.CartApi
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.CommonApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainViewModel(context: Application) : BaseViewModel(context) {
    /**
     * Holds the last posted cart list; cartList reads it to carry selection flags over to freshly
     * fetched items.
     */
    val cartListData = MutableLiveData<List<Cart>?>()
    val cartDelOk = MutableLiveData<Boolean>()
    val cartPriceCalculateOk = MutableLiveData<String>()
    val gotoPay = MutableLiveData<ArrayList<Cart>>()
    val cartNotSelected = MutableLiveData<Boolean>()
    val versionBean = MutableLiveData<VersionBean>()
    val toGoodCar = MutableLiveData<Event<Unit>>()
    val isAllCheckShoppingCar = MutableLiveData<Boolean>()

    fun getVersion() {
        // versionBean is set only when responseOk runs its block for the response.
        GlobalScope.launch {
            val call = Client.retrofit.create(CommonApi::class.java).getVersion(1L)
            val response = call.execute()
            launch(Dispatchers.Main) {
                responseOk(response) {
                    versionBean.value = data
                }
            }

        }
    }

    fun cartList() {
        loading.postValue(true)
        GlobalScope.launch {
            val call = Client.retrofit.create(CartApi::class.java).cartList()
            val response = call.execute()
            launch(Dispatchers.Main) {
                responseOk(response) {
                    // keep the selection state of items already in the list
                    for (item in data.orEmpty()) {
                        // The match uses Cart equality through contains and indexOf, so a fetched
                        // item equal to an old one takes the old item's selected flag, and a new
                        // item keeps its parsed value.
                        if (cartListData.value?.contains(item) == true) {
                            item.selected =
                                cartListData.value?.get(cartListData.value?.indexOf(item)!!)?.selected
                                    ?: false
                        }
                    }
                    // The all-checked flag is worked out from the merged list before that list is
                    // posted.
                    allCheckCar(data)

                    cartListData.postValue(data)
                    loading.postValue(false)
                }
            }
        }
    }

    fun cartDel(
        id: String,
        itemSelected: Boolean,
        carts: List<Cart>?
    ) {
        loading.postValue(true)
        GlobalScope.launch {
            val call = Client.retrofit.create(CartApi::class.java).del(id)
            val response = call.execute()
            // The price is recomputed from the caller's carts list only if the deleted item was
            // selected, and this happens on the background coroutine whatever the response.
            if (itemSelected)
                cartPriceCalculate(carts)
            launch(Dispatchers.Main) {
                responseOk(response) {
                    cartDelOk.postValue(true)
                }
                loading.postValue(false)
            }

        }
    }

    fun cartAdd(
        gid: String,
        type: String,
        number: String,
        shopcarId: String,
        itemSelected: Boolean,
        carts: List<Cart>?
    ) {
        loading.postValue(true)
        GlobalScope.launch {
            Client.retrofit.create(CartApi::class.java).add(
                gid,
                type,
                number,
                shopcarId
            )
                .execute()
            if (itemSelected)
                cartPriceCalculate(carts)
            // cartList starts its own coroutine and posts loading true again, so this false can
            // arrive before the refreshed list.
            cartList()
            loading.postValue(false)
        }
    }

    fun cartPrice(carts: List<Cart>?) {
        loading.postValue(true)
        GlobalScope.launch {
            cartPriceCalculate(carts)
            loading.postValue(false)
        }
    }

    /**
     * Only items with stock above zero and goods_status 1 are counted; three such items with two
     * selected give 3 against 2 and post false, and an empty or null list gives 0 against 0 and
     * posts true.
     */
    fun allCheckCar(carts: List<Cart>?) {
        var count = 0;
        var checkCount = 0
        for (item in carts.orEmpty()) {
            if ((item?.stock ?: 0) > 0 && item?.goods_status == 1) {
                if (item?.selected == true) {
                    checkCount += 1
                }
                count += 1
            }
        }
        if (count == checkCount) {
            isAllCheckShoppingCar.postValue(true)
        } else {
            isAllCheckShoppingCar.postValue(false)
        }
    }

    private fun cartPriceCalculate(carts: List<Cart>?) {
        var ids = ""
        // Collects selected ids as "id,"; with ids 4 and 9 selected the string becomes "4,9," and
        // is trimmed to "4,9".
        for (item in carts ?: emptyList<Cart>()) {
            if (item?.selected == true) {
                ids += item.id.toString() + ","
            }
        }
        // A single selected id such as "4," has length 2, so it is trimmed to "4".
        if (ids.length > 1) {
            ids = ids.substring(0, ids.length - 1)
        }
        // When nothing is selected, no request is sent and cartNotSelected is posted instead.
        if (ids.isNotBlank()) {
            GlobalScope.launch {
                val call = Client.retrofit.create(CartApi::class.java).priceSum(ids)
                val response = call.execute()
                launch(Dispatchers.Main) {
                    responseOk(response) {
                        cartPriceCalculateOk.postValue(data)
                    }
                }

            }
        } else {
            cartNotSelected.postValue(true)
        }
    }

    /**
     * 结算
     */
    fun cartSettle(data: List<Cart>?) {
        // Gathers the selected items into a new list for gotoPay; if none are selected, a prompt
        // goes to showMessage.
        val settlement = arrayListOf<Cart>()
        for (item in data ?: emptyList<Cart>()) {
            if (item?.selected == true && item != null) {
                settlement.add(item)
            }
        }
        if (settlement.isNotEmpty()) {
            gotoPay.postValue(settlement)
        } else {
            showMessage.postValue("请先选择商品")
        }

    }
}
