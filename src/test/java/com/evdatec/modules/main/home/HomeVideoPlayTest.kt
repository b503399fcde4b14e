/*
 * Opens the video advert from the home banner and checks playback and how back presses behave.
 * Playback is judged from the player's start button icon. The first back press must only leave
 * full screen and return to portrait while playback goes on. The second must finish the screen and
 * stop playback.
 */
package com.evdatec.modules.main.home

import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.evdatec.R
import com.evdatec.next
import com.evdatec.startApp
import com.evdatec.waitFor
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeVideoPlayTest {

    /**
     * Treats the player as playing when its start button shows the same image as the system pause
     * icon. The drawables are compared by constant state, since the instances differ.
     */
    private fun StandardGSYVideoPlayer.playing() = (startButton as ImageView).drawable.constantState ==
        context.getDrawable(android.R.drawable.ic_media_pause)!!.constantState

    @Test
    fun bannerVideoPlaysFullScreenAndBackCloses() {
        val main = startApp()
        val banner = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
            .requireView().findViewById<Banner>(R.id.bannerView)
        val pager = (0 until banner.childCount).map { banner.getChildAt(it) }.filterIsInstance<ViewPager>().single()
        // The adapter can be null before the adverts arrive, and that case counts as zero.
        waitFor("adverts") { (pager.adapter?.count ?: 0) >= 3 }
        // The third home advert is the video one: swipe to it and tap it.
        pager.currentItem = 2
        (pager.adapter!!.instantiateItem(pager, 2) as View).performClick()
        // The advert's intent carries the video URL under the "video" extra.
        val play = next(main, HomeVideoPlayActivity::class.java)
        assertTrue(play.intent.getStringExtra("video")!!.endsWith("/files/home.mp4"))
        val player = play.findViewById<StandardGSYVideoPlayer>(R.id.sample_video)
        assertTrue(player.playing())

        player.fullscreenButton.performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.requestedOrientation)
        play.onBackPressed()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, play.requestedOrientation)
        assertTrue(!play.isFinishing && player.playing())
        play.onBackPressed()
        // Lets delayed main-thread work from the second back press run for 500 ms before the
        // finish and the stop are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(play.isFinishing && !player.playing())
    }
}
