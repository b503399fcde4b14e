/*
 * Shows search results for a keyword from the launching intent as a two-column grid of posts, and
 * opens an image or video detail screen for the tapped post. onCreate reads the "key_name" and
 * "title" extras and sets up the grid, its spacing and the adapter. It then observes the view
 * model's list before calling search, so a result posted later replaces the adapter data through
 * setNewData. Each card click records its position and starts the detail screen with
 * REQUEST_CODE_SHOW_DETAIL.
 */
package com.evdatec.modules.search

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdatec.R
import com.evdatec.REQUEST_CODE_SHOW_DETAIL
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.data.bean.Show
import com.evdatec.modules.show.detail.ShowImageDetailActivity
import com.evdatec.modules.show.detail.ShowVideoDetailActivity
import com.evdatec.utils.GlideUtils

/*搜索详情，展示图文 视频列表*/
class SearchDetailActivity : BaseViewModelActivity<SearchDetailViewModel>(SearchDetailViewModel::class.java) {

    /**
     * Adapter position of the last tapped card; it stays -1 until a card is clicked.
     */
    var mSelectedShowDetailPosition = -1//当前点击的show条目
    private lateinit var name: String
    private lateinit var title: String
    private val mSearchAdapter = object : BaseQuickAdapter<Show, BaseViewHolder>(R.layout.main_show_item) {
        override fun convert(helper: BaseViewHolder?, item: Show?) {
            if (helper == null || item == null)
                return

            helper.getView<TextView>(R.id.titleView).text = item.content
            helper.getView<TextView>(R.id.userNameView).text = item.nickname
            helper.getView<TextView>(R.id.praiseCountView).text = item.fabulous_number?.toString()
            // Uses the first entry of content_url, or null when the list is absent or empty.
            GlideUtils.display(mRequests, item.content_url?.firstOrNull(), helper.getView(R.id.imageView))
            GlideUtils.displayAvatar(mRequests, item.avatar, helper.getView(R.id.avatarView))
            // Both branches set visibility because a recycled holder keeps the flag state of the
            // item it showed before.
            if (item.isVideoType) {
                helper.getView<View>(R.id.videoFlagView).visibility = View.VISIBLE
            } else {
                helper.getView<View>(R.id.videoFlagView).visibility = View.GONE
            }
            helper.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // layoutPosition is read when the click happens, not when the card is bound,
                    // so it reflects the card's place in the list at tap time.
                    mSelectedShowDetailPosition = helper.layoutPosition
                    if (item.isVideoType)
                        // Both detail screens receive the post id under "key_id".
                        startActivityForResult(Intent(this@SearchDetailActivity, ShowVideoDetailActivity::class.java).putExtra("key_id", item.id), REQUEST_CODE_SHOW_DETAIL)
                    else
                        startActivityForResult(Intent(this@SearchDetailActivity, ShowImageDetailActivity::class.java).putExtra("key_id", item.id), REQUEST_CODE_SHOW_DETAIL)
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_detail_activity)
        // Empty defaults give the lateinit fields a value even when there is no intent.
        name = ""
        title = ""
        if (intent != null) {
            name = intent.getStringExtra("key_name")
            title = intent.getStringExtra("title")
        }

        findViewById<TextView>(R.id.TextView_title).text = title
        findViewById<RecyclerView>(R.id.RecyclerView_person).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.RecyclerView_person).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)
                // Rows before headerLayoutCount get side padding only; item parity uses the raw
                // adapter position. For example, with no headers, position 0 gets dp_5 left and
                // dp_10 right, position 1 gets dp_10 left and dp_5 right, and both get dp_10 on
                // top.
                if (position >= mSearchAdapter.headerLayoutCount) {
                    if (position % 2 == 0) {
                        outRect.left = resources.getDimensionPixelSize(R.dimen.dp_5)
                        outRect.right = resources.getDimensionPixelSize(R.dimen.dp_10)
                    } else {
                        outRect.left = resources.getDimensionPixelSize(R.dimen.dp_10)
                        outRect.right = resources.getDimensionPixelSize(R.dimen.dp_5)
                    }
                    outRect.top = resources.getDimensionPixelSize(R.dimen.dp_10)
                } else {
                    outRect.left = resources.getDimensionPixelSize(R.dimen.dp_10)
                    outRect.right = resources.getDimensionPixelSize(R.dimen.dp_10)
                }
            }
        })
        findViewById<RecyclerView>(R.id.RecyclerView_person).adapter = mSearchAdapter

        // The observer is bound to this activity's lifecycle, so updates stop once it is
        // destroyed.
        mViewModel.searchData_show.observe(this, Observer {
            mSearchAdapter.setNewData(it)
        })
        mViewModel.search(name)
    }
}
