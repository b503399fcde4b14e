// Stand-in for UltraViewPager 1.0.7: only the members this app calls.
package com.tmall.ultraviewpager;

import android.database.DataSetObserver;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Wraps a PagerAdapter. In an infinite loop (and with more than one page) it repeats the pages
 * many times over, so the pager can keep going either way; position % real count is the page.
 */
public class UltraViewPagerAdapter extends PagerAdapter {
    static final int LOOP_TIMES = 400;
    private final PagerAdapter adapter;
    private boolean infiniteLoop;

    public UltraViewPagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    void setInfiniteLoop(boolean infiniteLoop) {
        this.infiniteLoop = infiniteLoop;
        notifyDataSetChanged();
    }

    boolean isLooping() {
        return infiniteLoop && adapter.getCount() > 1;
    }

    int getRealCount() {
        return adapter.getCount();
    }

    int toRealPosition(int position) {
        int count = adapter.getCount();
        return count == 0 ? 0 : position % count;
    }

    @Override
    public int getCount() {
        return isLooping() ? adapter.getCount() * LOOP_TIMES : adapter.getCount();
    }

    @Override
    public boolean isViewFromObject(android.view.View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return adapter.instantiateItem(container, toRealPosition(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        adapter.destroyItem(container, toRealPosition(position), object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return adapter.getPageTitle(toRealPosition(position));
    }
}
