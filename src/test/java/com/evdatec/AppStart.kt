package com.evdatec

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.evdatec.modules.StartActivity
import com.evdatec.modules.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command (README): the launcher under Robolectric against the stand-in server, consent given,
 * the launcher and the main screen drawn to target/start-*.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        println("stand-in server at " + TestServer.shop.url())
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        waitFor("advert") { start.findViewById<android.widget.ImageView>(R.id.advertView).drawable !is android.graphics.drawable.ColorDrawable }
        draw(start, "target/start-launcher.png")
        ShadowDialog.getLatestDialog().click(R.id.tv_message_confirm)
        val main = next(start, MainActivity::class.java)
        val end = System.currentTimeMillis() + 3000
        waitFor("home page") { System.currentTimeMillis() > end }
        draw(main, "target/start-main.png")
    }

    private fun draw(activity: Activity, path: String) {
        val v = activity.window.decorView
        val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp)) // the first draw starts Glide's cross-fades; the second shows them done
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        v.draw(Canvas(bmp))
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let {
            Canvas(bmp).apply { translate((v.width - it.width) / 2f, (v.height - it.height) / 2f); it.draw(this) }
        }
        File(path).outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("drew $path")
    }
}
