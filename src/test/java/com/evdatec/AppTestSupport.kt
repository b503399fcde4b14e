package com.evdatec

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.evdatec.modules.StartActivity
import com.evdatec.modules.main.MainActivity
import com.evdatec.server.ShopServer
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The stand-in shop server, started once; the app reaches it through the "evdatec.baseUrl" setting. */
object TestServer {
    val shop: ShopServer by lazy { ShopServer.start(0).also { System.setProperty("evdatec.baseUrl", it.url()) } }
}

/** Runs the main looper until [done] holds, while the app's calls to the server finish on their own threads. */
fun waitFor(what: String = "condition", seconds: Int = 15, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/** Starts the activity that [from] started last, as the system would. */
fun <T : Activity> next(from: Activity, cls: Class<T>): T {
    val intent: Intent? = shadowOf(from).nextStartedActivity
    assertNotNull("nothing started from ${from.javaClass.simpleName}", intent)
    check(intent!!.component?.className == cls.name) { "started ${intent.component?.className}, not ${cls.name}" }
    return Robolectric.buildActivity(cls, intent).setup().get()
}

fun Dialog.click(id: Int) = findViewById<View>(id).performClick()

/** The app's own start: the launcher, its consent dialog confirmed, then the main screen. */
fun startApp(): MainActivity {
    TestServer.shop
    val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
    ShadowDialog.getLatestDialog().click(R.id.tv_message_confirm)
    return next(start, MainActivity::class.java)
}

fun <T : View> AppCompatActivity.view(id: Int): T = findViewById(id)
