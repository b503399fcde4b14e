// Stand-in for GSYVideoPlayer 7.x: only the members this app calls; it plays nothing.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

/**
 * Shows the thumbnail view with a back button and title on top, a start/pause button in the middle
 * and a fullscreen button at the bottom right. It decodes no video: it keeps the state a player
 * would have (stopped, playing, paused, window fullscreen) and reports it to the callback.
 * Window fullscreen is a second player laid over the activity's content; currentPlayer is that
 * player while it is shown.
 */
public class StandardGSYVideoPlayer extends FrameLayout {
    private static final int NORMAL = 0, PLAYING = 2, PAUSE = 5;

    private final FrameLayout thumbContainer;
    private final ImageView startButton, backButton, fullscreenButton, lockButton;
    private final TextView titleTextView;
    private String url, title, playTag = "";
    private int playPosition = -22, state = NORMAL;
    private boolean needLockFull, thumbPlay, locked, ifCurrentIsFullscreen;
    private GSYSampleCallBack callBack;
    private LockClickListener lockClickListener;
    private StandardGSYVideoPlayer fullPlayer, source;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        int dp = Math.round(getResources().getDisplayMetrics().density);
        thumbContainer = new FrameLayout(context);
        thumbContainer.setOnClickListener(v -> {
            if (thumbPlay && state == NORMAL) startPlayLogic();
        });
        addView(thumbContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        backButton = icon(android.R.drawable.ic_menu_revert, 8 * dp);
        backButton.setOnClickListener(v -> {
            if (ifCurrentIsFullscreen) GSYVideoManager.backFromWindowFull(getContext());
        });
        top.addView(backButton, new LinearLayout.LayoutParams(40 * dp, 40 * dp));
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setSingleLine();
        top.addView(titleTextView);
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        startButton = icon(android.R.drawable.ic_media_play, 0);
        startButton.setOnClickListener(v -> clickStart());
        addView(startButton, new LayoutParams(56 * dp, 56 * dp, Gravity.CENTER));

        fullscreenButton = icon(android.R.drawable.ic_menu_zoom, 8 * dp);
        fullscreenButton.setOnClickListener(v -> {
            if (ifCurrentIsFullscreen) GSYVideoManager.backFromWindowFull(getContext());
            else startWindowFullscreen(getContext(), false, false);
        });
        addView(fullscreenButton, new LayoutParams(40 * dp, 40 * dp, Gravity.BOTTOM | Gravity.END));

        lockButton = icon(android.R.drawable.ic_lock_lock, 8 * dp);
        lockButton.setVisibility(GONE);
        lockButton.setOnClickListener(v -> {
            locked = !locked;
            int controls = locked ? GONE : VISIBLE;
            top.setVisibility(controls);
            startButton.setVisibility(controls);
            fullscreenButton.setVisibility(controls);
            if (lockClickListener != null) lockClickListener.onClick(v, locked);
        });
        addView(lockButton, new LayoutParams(40 * dp, 40 * dp, Gravity.CENTER_VERTICAL | Gravity.START));
    }

    private ImageView icon(int drawable, int padding) {
        ImageView view = new ImageView(getContext());
        view.setImageResource(drawable);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    /** Sets what to play and stops what was playing; the same url while playing is kept (false). */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        if (state != NORMAL && TextUtils.equals(url, this.url)) return false;
        release();
        this.url = url;
        this.title = title;
        titleTextView.setText(title);
        return true;
    }

    public void setThumbImageView(View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        thumbContainer.removeAllViews();
        thumbContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoAllCallBack(GSYSampleCallBack callBack) {
        this.callBack = callBack;
    }

    public void setLockClickListener(LockClickListener lockClickListener) {
        this.lockClickListener = lockClickListener;
    }

    public void setNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
    }

    public void setThumbPlay(boolean thumbPlay) {
        this.thumbPlay = thumbPlay;
    }

    public String getPlayTag() {
        return playTag;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public View getStartButton() {
        return startButton;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public boolean isIfCurrentIsFullscreen() {
        return ifCurrentIsFullscreen;
    }

    /** The window-fullscreen player while one is shown, else this one. */
    public StandardGSYVideoPlayer getCurrentPlayer() {
        return fullPlayer != null ? fullPlayer : this;
    }

    private void clickStart() {
        if (state == PLAYING) onVideoPause();
        else if (state == PAUSE) onVideoResume();
        else startPlayLogic();
    }

    /** Starts from the beginning; nothing happens without a url. */
    public void startPlayLogic() {
        if (TextUtils.isEmpty(url)) return;
        GSYVideoManager.setCurrent(this);
        // This stub calls onStartPrepared and then onPrepared at once, in the same call. In the
        // library, onPrepared comes later, once the media has been prepared.
        if (callBack != null) callBack.onStartPrepared(url, titleOrEmpty(), this);
        setState(PLAYING);
        if (callBack != null) callBack.onPrepared(url, titleOrEmpty(), this);
    }

    public void onVideoPause() {
        if (state == PLAYING) setState(PAUSE);
    }

    public void onVideoResume() {
        onVideoResume(true);
    }

    public void onVideoResume(boolean seek) {
        // The seek flag is ignored in this stub, which only flips the state. In the library, true
        // seeks back to the saved position before playback goes on.
        if (state == PAUSE) setState(PLAYING);
    }

    public void release() {
        GSYVideoManager.swap(this, null);
        setState(NORMAL);
    }

    private void setState(int state) {
        this.state = state;
        startButton.setImageResource(state == PLAYING ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private String titleOrEmpty() {
        return title == null ? "" : title;
    }

    /** Lays a fullscreen copy of this player over the activity's content and returns it. */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        if (fullPlayer != null) return fullPlayer;
        Activity activity = (Activity) context;
        StandardGSYVideoPlayer full = new StandardGSYVideoPlayer(activity);
        full.source = this;
        full.ifCurrentIsFullscreen = true;
        full.url = url;
        full.title = title;
        full.titleTextView.setText(title);
        full.callBack = callBack;
        full.lockClickListener = lockClickListener;
        full.playTag = playTag;
        full.playPosition = playPosition;
        full.setState(state);
        full.lockButton.setVisibility(needLockFull ? VISIBLE : GONE);
        full.setBackgroundColor(Color.BLACK);
        // actionBar is ignored in this stub and only the status bar is hidden. In the library,
        // true also hides the activity's action bar.
        if (statusBar) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((ViewGroup) activity.findViewById(android.R.id.content))
                .addView(full, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullPlayer = full;
        GSYVideoManager.swap(this, full);
        if (callBack != null) callBack.onEnterFullscreen(url, titleOrEmpty(), full);
        return full;
    }

    /** Removes this fullscreen copy and hands its state back to the player it was made from. */
    public void quitWindowFullscreen() {
        if (source == null) return;
        ((ViewGroup) getParent()).removeView(this);
        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        source.fullPlayer = null;
        source.setState(state);
        GSYVideoManager.swap(this, source);
        if (callBack != null) callBack.onQuitFullscreen(url, titleOrEmpty(), source);
    }

    /** Landscape opens window fullscreen, portrait closes it. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!ifCurrentIsFullscreen && fullPlayer == null) startWindowFullscreen(activity, hideActionBar, hideStatusBar);
        } else if (fullPlayer != null) {
            GSYVideoManager.backFromWindowFull(activity);
        }
    }
}
