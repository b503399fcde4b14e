/*
 * Shows an order list split into five tabs, each an OrderListFragment in a ViewPager whose tab
 * strip comes from TabLayout. The tab opened first is taken from the "key_position" intent extra.
 */
package com.evdatec.modules.order.activity

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.evdatec.R
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.ext.setupActionBar
import kotlinx.android.synthetic.main.activity_order_list.*

class OrderListActivity :BaseViewModelActivity<OrderListViewModel>(OrderListViewModel::class.java){

    // Page index and newInstance argument differ: pages 0 to 4 are built with 0, 1, 4, 2 and 3.
    // mTitles must stay aligned with this array by index, since the adapter reads both by
    // position.
    private val mFragments = arrayOf(OrderListFragment.newInstance(0), OrderListFragment.newInstance(1), OrderListFragment.newInstance(4),OrderListFragment.newInstance(2),OrderListFragment.newInstance(3))
    private val mTitles= arrayOf("全部","待付款","待配送","待收货","已完成")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupActionBar(toolbar) {
        }
        // The adapter hands back the instances built above rather than creating new fragments.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {

            override fun getItem(position: Int): Fragment {
                return mFragments[position]
            }

            override fun getCount(): Int {
                return mFragments.size
            }
            override fun getPageTitle(position: Int) = mTitles[position]
        }
        tabLayoutView.setupWithViewPager(viewPager)

        val intent=getIntent()
        if (intent!=null){
            // The extra is a page index, not a newInstance argument. For example, 2 opens the
            // third tab, "待配送", whose fragment was built with 4. The default of 0 keeps the first
            // tab.
            val position = intent.getIntExtra("key_position", 0)
            if (position!=0){
                viewPager.currentItem=position
            }
        }
    }
}
