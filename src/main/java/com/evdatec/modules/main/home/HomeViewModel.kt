/*
 * Loads the home screen's notices, categories, vanilla items and adverts, and turns user actions
 * into navigation events. getData sets the shared loading flag on mainViewModel and runs four
 * blocking Retrofit calls on a background coroutine. It then switches to the main thread, hands
 * each response to mainViewModel.responseOk with a lambda that posts its data to the matching
 * LiveData, and clears loading. search and userMineInfoActivity post Event wrappers for observers.
 */
package com.evdatec.modules.main.home

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.evdatec.Event
import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.Advert
import com.evdatec.data.bean.Category
import com.evdatec.data.bean.Notice
import com.evdatec.data.bean.Vanilla
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.IndexApi
import com.evdatec.data.source.api.SystemApi
import com.evdatec.modules.main.MainViewModel
import com.evdatec.utils.CommonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class HomeViewModel(context: Application) : BaseViewModel(context), HomeUserActionsListener {

    /**
     * Must be assigned before getData runs, or the lateinit access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mainViewModel: MainViewModel

    val bannerList = MutableLiveData<List<Advert>>()
    val flipperList = MutableLiveData<List<Notice>>()
    val categoryList = MutableLiveData<List<Category>>()
    val showList = MutableLiveData<List<Vanilla>>()

    fun getData() {
        // Uses setValue, so getData must be called from the main thread.
        mainViewModel.loading.value = true

        // The four execute() calls run one after another, so the total wait is their sum, and no
        // list is updated until all have returned.
        GlobalScope.launch {
            val noticeResponse = Client.retrofit.create(IndexApi::class.java).notice().execute()
            val categoryResponse =
                Client.retrofit.create(IndexApi::class.java).category().execute()
            val vanillaResponse =
                Client.retrofit.create(IndexApi::class.java).vanilla().execute()
            val advertResponse = Client.retrofit.create(SystemApi::class.java).advert(1).execute()
            launch(Dispatchers.Main) {
                mainViewModel.responseOk(categoryResponse) {
                    categoryList.postValue(data)
                }
                mainViewModel.responseOk(noticeResponse) {
                    flipperList.postValue(data)
                }
                mainViewModel.responseOk(vanillaResponse) {
                    showList.postValue(data)
                }
                mainViewModel.responseOk(advertResponse) {
                    bannerList.postValue(data)
                }

                // Cleared only after all four responses have gone through responseOk.
                mainViewModel.loading.postValue(false)
            }
        }
    }

    val context = context

    private val _searchEvent = MutableLiveData<Event<Unit>>()

    val searchEvent: LiveData<Event<Unit>>
        get() = _searchEvent

    override fun search() {
        _searchEvent.postValue(Event(Unit))
    }

    val userLoginEvent = MutableLiveData<Event<Unit>>()

    private val _userMineInfoEvent = MutableLiveData<Event<Unit>>()

    val userMineInfoEvent: LiveData<Event<Unit>>
        get() = _userMineInfoEvent

    override fun userMineInfoActivity() {
        // A logged-in user gets the profile event; anyone else gets userLoginEvent instead.
        if (CommonUtils.isLogin()) {
            _userMineInfoEvent.postValue(Event(Unit))
        } else {
            userLoginEvent.postValue(Event(Unit))
        }
    }

}
