/*
 * Backs the signed-in user's own profile screen: it loads the profile, edits single fields,
 * uploads a new avatar and logs out. Each edit runs blocking Retrofit calls in a GlobalScope
 * coroutine. It sends the change with editInfo and then re-fetches information, so the screen
 * shows what the server now holds. It then switches to the main thread to publish userData, show a
 * message and copy the sent value into the user saved through CommonUtils. The loading flag is set
 * before the work starts and cleared on the main thread once it ends.
 */
package com.evdatec.modules.user.info

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.FileUtils
import com.evdatec.Event
import com.evdatec.VALUE_BOTTOM_POSITION_MINE
import com.evdatec.base.BaseViewModel
import com.evdatec.data.bean.User
import com.evdatec.data.source.api.Client
import com.evdatec.data.source.api.CommonApi
import com.evdatec.data.source.api.PersonalApi
import com.evdatec.utils.CommonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UserMineInfoViewModel(context: Application) : BaseViewModel(context) {

    /**
     * Filled only from the information response, never from the edit calls themselves.
     */
    val userData = MutableLiveData<User>()
    /**
     * Set by isLogin with the current login state and by logout with false.
     */
    val logoutVisibilityEvent = MutableLiveData<Event<Boolean>>()
    /**
     * Carries VALUE_BOTTOM_POSITION_MINE after a logout, so observers know which bottom position
     * to open.
     */
    val toMainActivity = MutableLiveData<Int>()

    /**
     * Unlike the edit methods, this does not set loading to true; it only clears it when the fetch
     * returns.
     */
    fun getData() {
        GlobalScope.launch {
            // execute() blocks, which is why it runs inside the background coroutine and not on
            // the caller's thread.
            val response = Client.retrofit.create(PersonalApi::class.java).information().execute()
            // The LiveData values are set with value, not postValue, so this switch to the main
            // thread is required.
            launch(Dispatchers.Main) {
                // userData changes only inside the responseOk block, but loading is cleared after
                // it either way.
                response.responseOk {
                    userData.value = data
                }
                loading.value = false
            }
        }
    }

    fun editNickName(value: String) {
        loading.value = true
        GlobalScope.launch {
            // The reply to the edit is not read; the success message and the local update depend
            // only on the re-fetch below.
            Client.retrofit.create(PersonalApi::class.java).editInfo(nickname = value).execute()
            val response = Client.retrofit.create(PersonalApi::class.java).information().execute()
            launch(Dispatchers.Main) {
                response.responseOk {
                    userData.value = data
                    showMessage.value = "修改成功"
                    // The saved copy gets the value that was sent, not the returned data. If no
                    // user is stored, nowUser is null, the assignment is skipped and null is
                    // passed to saveUser.
                    val nowUser = CommonUtils.user()
                    nowUser?.nickname = value
                    CommonUtils.saveUser(nowUser)
                }
                loading.value = false
            }
        }
    }

    fun editGender(value: String) {
        loading.value = true
        GlobalScope.launch {
            // "男" is sent as 1, anything else as 2
            val gender = if (value == "男") {
                1
            } else {
                2
            }
            // The same gender number is sent here and written to the saved copy, so both agree.
            Client.retrofit.create(PersonalApi::class.java).editInfo(sex = gender).execute()
            val response = Client.retrofit.create(PersonalApi::class.java).information().execute()
            launch(Dispatchers.Main) {
                response.responseOk {
                    userData.value = data
                    showMessage.value = "修改成功"
                    val nowUser = CommonUtils.user()
                    nowUser?.sex = gender
                    CommonUtils.saveUser(nowUser)
                }
                loading.value = false
            }
        }
    }

    fun editSignature(value: String) {
        loading.value = true
        GlobalScope.launch {
            Client.retrofit.create(PersonalApi::class.java).editInfo(slogan = value).execute()
            val response = Client.retrofit.create(PersonalApi::class.java).information().execute()
            launch(Dispatchers.Main) {
                response.responseOk {
                    userData.value = data
                    showMessage.value = "修改成功"
                    val nowUser = CommonUtils.user()
                    nowUser?.slogan = value
                    CommonUtils.saveUser(nowUser)
                }
                loading.value = false
            }
        }
    }

    fun editBirthday(value: String) {
        loading.value = true
        GlobalScope.launch {
            Client.retrofit.create(PersonalApi::class.java).editInfo(birthday = value).execute()
            val response = Client.retrofit.create(PersonalApi::class.java).information().execute()
            launch(Dispatchers.Main) {
                response.responseOk {
                    userData.value = data
                    showMessage.value = "修改成功"
                    val nowUser = CommonUtils.user()
                    nowUser?.birthday = value
                    CommonUtils.saveUser(nowUser)
                }
                loading.value = false
            }
        }
    }

    fun editAvatar(value: String) {
        loading.value = true
        GlobalScope.launch {
            // Upload the image first, then store the returned url as the avatar
            val files = mutableListOf<MultipartBody.Part>()
            val file = FileUtils.getFileByPath(value)
            val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            // Only one part is added, under the form name "file[]".
            files.add(MultipartBody.Part.createFormData("file[]", file.name, requestFile))
            val uploadResponse = Client.retrofit.create(CommonApi::class.java).upload(files).execute()
            // Here responseOk runs on the background thread, so the edit and the re-fetch stay off
            // the main thread.
            uploadResponse.responseOk {
                // Takes the first url in the returned list; it is null when data or url is null.
                val url = data?.url?.get(0)
                Client.retrofit.create(PersonalApi::class.java).editInfo(avatar = url).execute()
                val response = Client.retrofit.create(PersonalApi::class.java).information().execute()
                launch(Dispatchers.Main) {
                    response.responseOk {
                        userData.value = data
                        showMessage.value = "修改成功"
                        val nowUser = CommonUtils.user()
                        // A null url is saved locally as an empty string.
                        nowUser?.avatar = url ?: ""
                        CommonUtils.saveUser(nowUser)
                    }
                    loading.value = false
                }
            }
        }
    }

    fun isLogin() {
        logoutVisibilityEvent.value = Event(CommonUtils.isLogin())
    }

    fun logout() {
        // The stored user is replaced with null before the message and the navigation events fire.
        CommonUtils.saveUser(null)
        showMessage.value = "退出成功"
        logoutVisibilityEvent.value = Event(false)
        // Uses postValue, unlike the other setters here.
        toMainActivity.postValue(VALUE_BOTTOM_POSITION_MINE)
    }
}
