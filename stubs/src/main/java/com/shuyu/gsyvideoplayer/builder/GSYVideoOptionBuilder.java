// Stand-in for GSYVideoPlayer 7.x: only the members this app calls; it plays nothing.
package com.shuyu.gsyvideoplayer.builder;

import android.view.View;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Collects options and applies them to a player in build. Options about gestures, caching,
 * animation, automatic rotation and the Wi-Fi tip are accepted and have no effect here.
 */
public class GSYVideoOptionBuilder {
    private View thumbImageView;
    private String url, videoTitle, playTag = "";
    private int playPosition = -22;
    private boolean cacheWithPlay, needLockFull, thumbPlay;
    private GSYSampleCallBack callBack;
    private LockClickListener lockClickListener;

    /**
     * The stub ignores this. In the library, false turns off swipe gestures for seeking, volume
     * and brightness outside fullscreen.
     */
    public GSYVideoOptionBuilder setIsTouchWiget(boolean isTouchWiget) {
        return this;
    }

    public GSYVideoOptionBuilder setRotateViewAuto(boolean rotateViewAuto) {
        return this;
    }

    public GSYVideoOptionBuilder setLockLand(boolean lockLand) {
        return this;
    }

    public GSYVideoOptionBuilder setShowFullAnimation(boolean showFullAnimation) {
        return this;
    }

    /**
     * The stub ignores this. When it is true, the library picks a portrait or landscape fullscreen
     * from the video's width and height.
     */
    public GSYVideoOptionBuilder setAutoFullWithSize(boolean autoFullWithSize) {
        return this;
    }

    /**
     * The stub ignores this. When it is true, the library shows a tip before playing over a mobile
     * network.
     */
    public GSYVideoOptionBuilder setNeedShowWifiTip(boolean needShowWifiTip) {
        return this;
    }

    public GSYVideoOptionBuilder setCacheWithPlay(boolean cacheWithPlay) {
        this.cacheWithPlay = cacheWithPlay;
        return this;
    }

    public GSYVideoOptionBuilder setThumbImageView(View thumbImageView) {
        this.thumbImageView = thumbImageView;
        return this;
    }

    public GSYVideoOptionBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public GSYVideoOptionBuilder setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
        return this;
    }

    public GSYVideoOptionBuilder setPlayTag(String playTag) {
        this.playTag = playTag;
        return this;
    }

    public GSYVideoOptionBuilder setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
        return this;
    }

    /** Shows a lock button in fullscreen; its clicks reach the LockClickListener. */
    public GSYVideoOptionBuilder setNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
        return this;
    }

    /** A click on the thumbnail starts playing. */
    public GSYVideoOptionBuilder setThumbPlay(boolean thumbPlay) {
        this.thumbPlay = thumbPlay;
        return this;
    }

    public GSYVideoOptionBuilder setVideoAllCallBack(GSYSampleCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public GSYVideoOptionBuilder setLockClickListener(LockClickListener lockClickListener) {
        this.lockClickListener = lockClickListener;
        return this;
    }

    public void build(StandardGSYVideoPlayer player) {
        if (thumbImageView != null) player.setThumbImageView(thumbImageView);
        player.setUp(url, cacheWithPlay, videoTitle);
        player.setPlayTag(playTag);
        player.setPlayPosition(playPosition);
        player.setNeedLockFull(needLockFull);
        player.setThumbPlay(thumbPlay);
        player.setVideoAllCallBack(callBack);
        player.setLockClickListener(lockClickListener);
    }
}
