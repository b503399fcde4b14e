/*
 * Shows coupons in three swipeable tabs, one UserCouponListFragment each for types 0, 1 and 2. The
 * pager adapter returns the prebuilt fragments and titles by index, and the tab layout is bound
 * after the adapter is set so it can read those titles.
 */
package com.evdatec.modules.user.coupon

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.evdatec.R
import com.evdatec.base.BaseActivity
import com.evdatec.ext.setupActionBar
import kotlinx.android.synthetic.main.user_coupon_list_activity.*

class UserCouponListActivity : BaseActivity() {

    // Each index here equals the type passed to its fragment and must line up with the title at
    // the same index in mTitles.
    private val mFragments = arrayOf(
        UserCouponListFragment.newInstance(0),
        UserCouponListFragment.newInstance(1),
        UserCouponListFragment.newInstance(2)
    )
    private val mTitles = arrayOf("未使用", "已使用", "已失效")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_coupon_list_activity)
        setupActionBar(toolbar) {}
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return mFragments[position]
            }

            override fun getCount(): Int {
                return mFragments.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return mTitles[position]
            }
        }
        tabLayoutView.setupWithViewPager(viewPager)
    }
}
