/*
 * Lists announcements in a RecyclerView and opens the detail screen for a tapped row. onCreate
 * attaches the adapter, observes announcementList and then calls getData. Each emission replaces
 * the adapter's whole data set and calls finishRefresh on smartRefreshLayout. The adapter binds
 * each row through AnnouncementListItemViewHolder, which looks up its three views once, when the
 * holder is created.
 */
package com.evdatec.modules.announcement.list

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdatec.R
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.data.bean.Message
import com.evdatec.ext.setupActionBar
import com.evdatec.modules.announcement.detail.AnnouncementDetailActivity
import com.evdatec.utils.GlideUtils
import com.makeramen.roundedimageview.RoundedImageView
import kotlinx.android.synthetic.main.announcement_list_activity.*
import kotlinx.android.synthetic.main.announcement_list_item.view.*

class AnnouncementListActivity :
    BaseViewModelActivity<AnnouncementListViewModel>(AnnouncementListViewModel::class.java) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.announcement_list_activity)
        setupActionBar(toolbar) { }

        recyclerView.layoutManager = LinearLayoutManager(this)
        // mAdapter is a property initializer, so it already exists here even though it is declared
        // below onCreate.
        recyclerView.adapter = mAdapter

        mViewModel.announcementList.observe(this, Observer<List<Message>> {
            mAdapter.setNewData(it)
            smartRefreshLayout.finishRefresh()
        })

        mViewModel.getData()
    }


    private val mAdapter = object :
        BaseQuickAdapter<Message, AnnouncementListItemViewHolder>(R.layout.announcement_list_item) {
        // A null holder or item skips the row rather than binding partial data. The click listener
        // is set again on every bind, so a recycled row opens the item it now shows.
        override fun convert(helper: AnnouncementListItemViewHolder?, item: Message?) {
            if (helper == null || item == null) return
            helper.run {
                titleView.text = item.title
                descView.text = item.msg_desc
                GlideUtils.display(mRequests, item.image_url, imageView)
                itemView.setOnClickListener {
                    AnnouncementDetailActivity.start(
                        this@AnnouncementListActivity,
                        item.id
                    )
                }
            }
        }
    }


    class AnnouncementListItemViewHolder(view: View) : BaseViewHolder(view) {
        val titleView: TextView = view.titleView
        val descView: TextView = view.descView
        /**
         * The field name differs from the view id: the layout's roundedImageView backs imageView.
         */
        val imageView: RoundedImageView = view.roundedImageView
    }
}
