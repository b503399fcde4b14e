// Stand-in for GSYVideoPlayer 7.x: only the members this app calls; it plays nothing.
package com.shuyu.gsyvideoplayer.listener;

/** Player events; objects are the title and the player concerned. Override the ones needed. */
public class GSYSampleCallBack {
    public void onStartPrepared(String url, Object... objects) {
    }

    public void onPrepared(String url, Object... objects) {
    }

    public void onEnterFullscreen(String url, Object... objects) {
    }

    public void onQuitFullscreen(String url, Object... objects) {
    }
}
