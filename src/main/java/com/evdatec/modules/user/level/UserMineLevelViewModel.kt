/*
 * Loads the grade and the rule text for the level screen on a background coroutine. It flags
 * loading while two blocking Retrofit calls run, then publishes each successful body with
 * postValue, which it needs because execute runs off the main thread.
 */
package com.evdatec.modules.user.level

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.Grade
import com.evdatec.data.bean.Rule
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.PersonalApi
import com.evdatec.data.source.api.SystemApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserMineLevelViewModel(context: Application) : BaseViewModel(context) {
    val gradeData = MutableLiveData<Grade>()
    val ruleData = MutableLiveData<Rule>()

    fun getData() {
        GlobalScope.launch {
            loading.postValue(true)
            val gradeCall = Client.retrofit.create(PersonalApi::class.java).grade()
            val ruleCall = Client.retrofit.create(SystemApi::class.java).ruleText()

            // Both requests finish before either result is published
            val response = gradeCall.execute()
            // execute blocks the coroutine's thread, and the rule request starts only after the
            // grade response is back, so the total wait is the sum of both calls.
            val ruleResponse = ruleCall.execute()

            response.responseOk {
                this@UserMineLevelViewModel.gradeData.postValue(data)
            }

            ruleResponse.responseOk {
                this@UserMineLevelViewModel.ruleData.postValue(data)
            }

            loading.postValue(false)
        }
    }
}
