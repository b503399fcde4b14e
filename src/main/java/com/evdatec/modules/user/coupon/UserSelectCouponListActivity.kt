package com.evdatec.modules.user.coupon

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.evdatec.R
import com.evdatec.base.BaseActivity
import com.evdatec.data.bean.Coupon
import com.evdatec.ext.setupActionBar
import kotlinx.android.synthetic.main.user_select_coupon_list_activity.*

class UserSelectCouponListActivity : BaseActivity() {

    // A placeholder entry, replaced in onCreate by a fragment carrying the coupon from the
    // "key_content" extra.
    private val mFragments = arrayOf(
        UserSelectCouponListFragment.newInstance(0)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_select_coupon_list_activity)
        setupActionBar(toolbar) {}
        intent?.also {
            // The coupon may be null when the extra is absent. It is passed on as is. A recreated
            // screen keeps the fragment its manager restored, which is the one the adapter shows.
            mFragments[0] = supportFragmentManager.fragments.filterIsInstance<UserSelectCouponListFragment>().firstOrNull()
                ?: UserSelectCouponListFragment.newInstance(0, it.getParcelableExtra<Coupon>("key_content"))
        }
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return mFragments[position]
            }

            override fun getCount(): Int {
                return mFragments.size
            }
        }
        // The toolbar action calls selectCoupon on the only fragment, the same instance the
        // adapter hands out.
        toolbarRight.setOnClickListener {
            mFragments[0].selectCoupon()
        }
    }
}
