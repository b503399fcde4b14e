// Stand-in for GSYVideoPlayer 7.x: only the members this app calls; it plays nothing.
package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

public interface LockClickListener {
    void onClick(View view, boolean lock);
}
