/*
 * Auto-plays list videos. Idle scroll states trigger a scan that starts the first in-range player,
 * and scroll events pause the current one once it drifts out. mPlaying is the only shared state.
 * It is set when a player starts and cleared when that player is paused for leaving the range.
 */
package com.evdatec.utils

import androidx.recyclerview.widget.RecyclerView
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * List auto-play: when scrolling stops, the first player (view id playId) whose centre lies between
 * rangeTop and rangeBottom on screen starts; the playing one is paused once it leaves that range.
 */
class ScrollCalculatorHelper(private val playId: Int, private val rangeTop: Int, private val rangeBottom: Int) {

    /**
     * The player last started, or null; it is the only one this helper pauses on scroll.
     */
    private var mPlaying: StandardGSYVideoPlayer? = null

    fun onScrollStateChanged(view: RecyclerView, scrollState: Int) {
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            playVideo(view)
        }
    }

    /**
     * Pauses the current player when it leaves the range. Clearing mPlaying lets the next idle
     * scan start it again.
     */
    fun onScroll(view: RecyclerView, firstVisibleItem: Int, lastVisibleItem: Int, visibleItemCount: Int) {
        mPlaying?.let {
            if (!inRange(it)) {
                it.currentPlayer.onVideoPause()
                mPlaying = null
            }
        }
    }

    /**
     * Children are scanned in layout order, and the first in range wins. The early return keeps a
     * second visible player from starting.
     */
    private fun playVideo(view: RecyclerView) {
        for (i in 0 until view.childCount) {
            val player = view.getChildAt(i).findViewById<StandardGSYVideoPlayer>(playId) ?: continue
            if (inRange(player)) {
                // When the in-range player is the one already playing, it is not restarted.
                if (player !== mPlaying) {
                    mPlaying?.currentPlayer?.onVideoPause()
                    mPlaying = player
                    player.startPlayLogic()
                }
                return
            }
        }
    }

    private fun inRange(player: StandardGSYVideoPlayer): Boolean {
        val location = IntArray(2)
        player.getLocationOnScreen(location)
        // The centre uses the top on screen plus half the height; for example, a top of 400 and a
        // height of 300 give 550. The bounds are inclusive.
        val center = location[1] + player.height / 2
        return player.isShown && center in rangeTop..rangeBottom
    }
}
