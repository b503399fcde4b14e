/*
 * Binds the home fragment's featured list and returns the observer that fills it. create gives the
 * list a vertical layout manager and the fragment's shared mFloorAdapter, and adds a scroll
 * listener. The listener forwards scroll events to the fragment's scrollCalculatorHelper, which
 * starts and pauses the row videos. Each emitted list then replaces the adapter's data.
 */
package com.evdatec.modules.main.home

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evdatec.R
import com.evdatec.data.bean.Vanilla

/**
 * Fills the home featured list, whose video rows play while they cross the screen centre.
 */
class ShowObserver private constructor(private val fragment: HomeFragment) : Observer<List<Vanilla>> {

    /**
     * A null list is passed straight to setNewData, so the adapter's own null handling decides
     * what is shown.
     */
    override fun onChanged(list: List<Vanilla>?) {
        fragment.mFloorAdapter.setNewData(list)
    }

    companion object {
        fun create(fragment: HomeFragment): Observer<List<Vanilla>> {
            // requireView throws if the fragment has no view yet, so create must run after the
            // fragment's view is built.
            val recyclerView = fragment.requireView().findViewById<RecyclerView>(R.id.floorRecyclerView)
            val layoutManager = LinearLayoutManager(fragment.mActivity)
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = fragment.mFloorAdapter
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // The helper starts a video only when the state becomes idle, so a fling
                    // starts nothing until it stops.
                    fragment.scrollCalculatorHelper.onScrollStateChanged(recyclerView, newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                    val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                    // Scroll-driven play and stop is skipped while the fullscreen player shows.
                    if (!fragment.mFull) {
                        // The count is last minus first, so with rows 2 to 5 visible it passes 3.
                        fragment.scrollCalculatorHelper.onScroll(recyclerView, firstVisibleItem, lastVisibleItem, lastVisibleItem - firstVisibleItem)
                    }
                }
            })
            // The listener captured layoutManager above, so the observer shares the list setup
            // that create built.
            return ShowObserver(fragment)
        }
    }
}
