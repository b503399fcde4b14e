/*
 * Stores the logged-in user as JSON in shared preferences and derives login state from it, gates
 * actions behind login, and adds small helpers for view intents, HTML in a WebView and a saved
 * video-without-Wi-Fi flag. What saveUser writes is what user() reads back and isLogin checks, and
 * each read parses the stored JSON again.
 */
package com.evdatec.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.webkit.WebView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.evdatec.KEY_SHOW_PLAY_VIDEO_WITHOUT_WIFI
import com.evdatec.KEY_SP_USER
import com.evdatec.REQUEST_CODE_LOGIN
import com.evdatec.data.bean.User
import com.evdatec.modules.user.login.UserLoginActivity
import com.google.gson.Gson

object CommonUtils {

    fun saveUser(user: User?) {
        if (user == null) {
            // Clearing stores an empty string, which user() treats as no user.
            SPUtils.getInstance().put(KEY_SP_USER, "")
        } else {
            SPUtils.getInstance().put(KEY_SP_USER, Gson().toJson(user))
        }
    }

    fun user(): User? {
        val json = SPUtils.getInstance().getString(KEY_SP_USER)
        if (!json.isNullOrBlank()) {
            return Gson().fromJson<User>(json, User::class.java)
        }
        return null
    }

    fun isLogin(): Boolean {
        // Logged in means a stored user whose token is neither null nor blank, so a user saved
        // without a token counts as logged out.
        return !user()?.token.isNullOrBlank()
    }

    fun requestUser(context: Activity, block: User.(User) -> Unit) {
        if (isLogin()) {
            user()?.also {
                // The user is passed as both receiver and argument, so the block can use either
                // this or it.
                block(it, it)
            }
        } else {
            ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 300)
            ToastUtils.showShort("请先登录")
            // When not logged in, the block never runs. The login result comes back to the calling
            // activity's onActivityResult under REQUEST_CODE_LOGIN.
            context.startActivityForResult(
                Intent(context, UserLoginActivity::class.java),
                REQUEST_CODE_LOGIN
            )
        }
    }

    fun getActionViewIntent(uri: String?): Intent? {
        // A null or blank URI gives null instead of an intent.
        return if (!uri.isNullOrBlank()) {
            Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        } else {
            null
        }
    }

    fun loadHtmlText(webView: WebView, text: String) {
        webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null)
    }

    fun saveShowPlayVideoWithoutWifi(flag : Boolean){
        SPUtils.getInstance().put(KEY_SHOW_PLAY_VIDEO_WITHOUT_WIFI,flag)
    }

    fun getShowPlayVideoWithoutWifi() : Boolean{
       return SPUtils.getInstance().getBoolean(KEY_SHOW_PLAY_VIDEO_WITHOUT_WIFI,false)
    }
}
