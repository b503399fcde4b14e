/*
 * Shows a list of orders in a one-page ViewPager. The page is an OrderListFragment created with
 * the argument 5, and the toolbar is set up with an empty action-bar block. The list state lives
 * in that fragment and OrderListViewModel.
 */
package com.evdatec.modules.order.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.evdatec.R
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.ext.setupActionBar

class OrderWaitCommentListActivity :
    BaseViewModelActivity<OrderListViewModel>(OrderListViewModel::class.java) {
    /**
     * The fragment is built once, when the activity is constructed, and getItem hands back that
     * same instance rather than creating a new one.
     */
    private val mFragments = arrayOf(
        OrderListFragment.newInstance(5)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_wait_comment_list)

        setupActionBar(findViewById(R.id.toolbar)) {

        }

        // The adapter's count is the array size, so the pager has exactly one page and nothing to
        // swipe to.
        findViewById<ViewPager>(R.id.viewPager).adapter =
            object : FragmentPagerAdapter(supportFragmentManager) {
                override fun getItem(position: Int): Fragment {
                    return mFragments[position]
                }

                override fun getCount(): Int {
                    return mFragments.size
                }
            }
    }
}
