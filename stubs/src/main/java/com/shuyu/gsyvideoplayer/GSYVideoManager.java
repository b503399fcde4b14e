// Stand-in for GSYVideoPlayer 7.x: only the members this app calls; it plays nothing.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/** Knows the one player that is playing or paused; starting another player releases it. */
public class GSYVideoManager {
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();
    private StandardGSYVideoPlayer current;

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    /** The play position (see GSYVideoOptionBuilder.setPlayPosition) of the current player, or -22. */
    public int getPlayPosition() {
        return current == null ? -22 : current.getPlayPosition();
    }

    /** The play tag of the current player, or "". */
    public String getPlayTag() {
        return current == null ? "" : current.getPlayTag();
    }

    /** Called by a player that starts playing: the previous one is released. */
    public static void setCurrent(StandardGSYVideoPlayer player) {
        if (INSTANCE.current != null && INSTANCE.current != player) INSTANCE.current.release();
        INSTANCE.current = player;
    }

    /** Called when playing moves from one player to another (fullscreen), or stops (to == null). */
    public static void swap(StandardGSYVideoPlayer from, StandardGSYVideoPlayer to) {
        if (INSTANCE.current == from) INSTANCE.current = to;
    }

    /** Closes the window-fullscreen player of this activity; true if there was one. */
    public static boolean backFromWindowFull(Context context) {
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View child = content.getChildAt(i);
            if (child instanceof StandardGSYVideoPlayer && ((StandardGSYVideoPlayer) child).isIfCurrentIsFullscreen()) {
                ((StandardGSYVideoPlayer) child).quitWindowFullscreen();
                return true;
            }
        }
        return false;
    }

    public static void onPause() {
        if (INSTANCE.current != null) INSTANCE.current.onVideoPause();
    }

    public static void onResume() {
        if (INSTANCE.current != null) INSTANCE.current.onVideoResume();
    }

    public static void releaseAllVideos() {
        if (INSTANCE.current != null) INSTANCE.current.release();
    }
}
