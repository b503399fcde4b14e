/*
 * Shows one announcement whose id arrives as the "key_id" Intent extra written by start. onCreate
 * reads that id, subscribes to the view model's detailData and then asks the view model to fetch
 * it. The observer fills the title and time, and renders the HTML content when there is any.
 */
package com.evdatec.modules.announcement.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import com.evdatec.R
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.data.bean.Message
import com.evdatec.ext.setupActionBar
import com.evdatec.utils.CommonUtils
import kotlinx.android.synthetic.main.announcement_detail_activity.*

class AnnouncementDetailActivity : BaseViewModelActivity<AnnouncementDetailViewModel>(AnnouncementDetailViewModel::class.java) {

    // Stays 0 when the launching Intent has no "key_id" extra, and that 0 is passed to getData
    // unchanged.
    private var mId = 0L

    companion object {

        fun start(context: Activity, id: Long) {
            context.startActivity(
                Intent(
                    context,
                    AnnouncementDetailActivity::class.java
                ).putExtra("key_id", id)
            )
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.announcement_detail_activity)
        setupActionBar(toolbar) { }
        intent?.apply {
            mId = getLongExtra("key_id", 0)
        }

        // Content is rendered as HTML only when it is non-null; a null content leaves descView as
        // it was.
        mViewModel.detailData.observe(this, Observer<Message> {
            titleView.text = it.title
            timeView.text = it.push_time
            it.content?.apply {
                CommonUtils.loadHtmlText(descView, this)
            }
        })

        mViewModel.getData(mId)
    }
}
