/*
 * Hosts two message lists, system and comment, as tabs. A ViewPager adapter serves the fragments
 * from mFragments and the tab titles from mTitles, and the tab layout is then bound to the pager.
 */
package com.evdatec.modules.message.list

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.evdatec.R
import com.evdatec.base.BaseActivity
import com.evdatec.base.BaseFragment
import kotlinx.android.synthetic.main.activity_system_message.*

 class  MessageActivity : BaseActivity() {

    private val mFragments = arrayOf<BaseFragment>(MessageSystemFragment(), MessageCommentFragment())
    // Titles pair with mFragments by index, so both arrays must keep the same order and length.
    private val mTitles = arrayOf("系统消息", "评论消息")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_message)

        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = mFragments[position]

            override fun getCount(): Int = mFragments.size

            override fun getPageTitle(position: Int): CharSequence? =
                mTitles[position]
        }

        // Bound after the adapter is set, so the tabs take their labels from getPageTitle.
        tabLayoutView.setupWithViewPager(viewPager)

    }
}
