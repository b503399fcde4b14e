/*
 * Fetches the user's profile and a tip text with blocking Retrofit calls on background coroutines.
 * It then switches to the main thread and passes each response to mainViewModel.responseOk, whose
 * block publishes the data to LiveData. mainViewModel must be set before either call; while it is
 * null, nothing is published and the loading flag is left unchanged.
 */
package com.evdatec.modules.user.mine

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.evdatec.data.bean.User
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.PersonalApi
import com.evdatec.data.source.api.SystemApi
import com.evdatec.modules.main.MainViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserMineViewModel (context: Application) : AndroidViewModel(context) {

    val userData = MutableLiveData<User>()
    val userTipEvent = MutableLiveData<String>()

    var mainViewModel: MainViewModel? = null

    fun getData() {
        // The flag goes back to false after the response is handled, whatever responseOk decides.
        mainViewModel?.loading?.value = true
        GlobalScope.launch {
            val userResponse = Client.retrofit.create(PersonalApi::class.java).information().execute()
            launch(Dispatchers.Main) {
                mainViewModel?.responseOk(userResponse) {
                    userData.value = data
                }
                mainViewModel?.loading?.value = false
            }
        }

    }

    fun userTip(){
        GlobalScope.launch {
            val result = Client.retrofit.create(SystemApi::class.java).userTip().execute()
            launch(Dispatchers.Main){
                mainViewModel?.responseOk(result){ v ->
                    GlobalScope.launch {
                        userTipEvent.postValue(v?.data?.content)
                    }
                }
            }
        }
    }

}
