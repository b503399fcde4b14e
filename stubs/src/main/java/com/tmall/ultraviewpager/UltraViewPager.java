// Stand-in for UltraViewPager 1.0.7: only the members this app calls.
package com.tmall.ultraviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that can loop without end (through an UltraViewPagerAdapter) and turn pages by
 * itself every setAutoScroll interval while attached to a window. Page listeners get the real page.
 */
public class UltraViewPager extends ViewPager {
    public enum ScrollMode { HORIZONTAL }

    private boolean infiniteLoop;
    private int autoScrollInterval;
    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter == null || adapter.getCount() < 2) return;
            int next = getCurrentItem() + 1;
            setCurrentItem(next < adapter.getCount() ? next : 0, true);
            postDelayed(this, autoScrollInterval);
        }
    };

    public UltraViewPager(Context context) {
        super(context);
    }

    public UltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Only horizontal paging is modelled. */
    public void setScrollMode(ScrollMode scrollMode) {
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        applyLoop();
    }

    public void setInfiniteLoop(boolean infiniteLoop) {
        this.infiniteLoop = infiniteLoop;
        applyLoop();
    }

    private void applyLoop() {
        if (!(getAdapter() instanceof UltraViewPagerAdapter)) return;
        UltraViewPagerAdapter adapter = (UltraViewPagerAdapter) getAdapter();
        int real = adapter.toRealPosition(getCurrentItem());
        adapter.setInfiniteLoop(infiniteLoop);
        setCurrentItem(adapter.isLooping() ? adapter.getRealCount() * (UltraViewPagerAdapter.LOOP_TIMES / 2) + real : real, false);
    }

    /** Turns to the next page every intervalInMillis; calling it again restarts the wait. */
    public void setAutoScroll(int intervalInMillis) {
        autoScrollInterval = intervalInMillis;
        removeCallbacks(autoScroll);
        if (intervalInMillis > 0 && isAttachedToWindow()) postDelayed(autoScroll, intervalInMillis);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setAutoScroll(autoScrollInterval);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoScroll);
        super.onDetachedFromWindow();
    }

    /** The listener gets real page positions (position % page count) when looping. */
    @Override
    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        super.setOnPageChangeListener(listener == null ? null : new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(realPosition(position), positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(realPosition(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    private int realPosition(int position) {
        return getAdapter() instanceof UltraViewPagerAdapter ? ((UltraViewPagerAdapter) getAdapter()).toRealPosition(position) : position;
    }
}
