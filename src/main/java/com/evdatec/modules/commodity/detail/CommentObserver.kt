/*
 * Lists the goods comments on the detail screen. Constructing the observer binds its adapter to
 * the comment RecyclerView, and each emitted list replaces the adapter's data. Every row shows
 * avatar, nickname, time and text, and nests a three-column grid of that comment's images fed by
 * FoodDetailImageAdapter.
 */
package com.evdatec.modules.commodity.detail

import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdatec.R
import com.evdatec.data.bean.Comment
import com.evdatec.utils.GlideUtils

/**
 * Draws the goods comments into the detail screen, each with its images in a grid.
 */
class CommentObserver(private val activity: FoodDetailActivity) : Observer<List<Comment>> {

    private val mAdapter = object : BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.food_detail_comment_item) {
        override fun convert(helper: BaseViewHolder?, item: Comment?) {
            // Rows with a null holder or a null item are left unbound.
            if (helper != null && item != null) {
                GlideUtils.displayAvatar(activity.mRequests, item.avatar, helper.getView<ImageView>(R.id.avatarView))
                helper.setText(R.id.nameView, item.nickname)
                helper.setText(R.id.timeView, item.time)
                helper.setText(R.id.contentView, item.content)
                val imageRecyclerView = helper.getView<RecyclerView>(R.id.imageRecyclerView)
                // A new grid layout manager and image adapter are set on each bind, so a recycled
                // row drops the previous comment's images.
                imageRecyclerView.layoutManager = GridLayoutManager(activity, 3)
                imageRecyclerView.adapter = FoodDetailImageAdapter(item, R.layout.you_and_me_image_item, item.image_url, activity)
            }
        }
    }

    init {
        // Made after setContentView. The list sits in the page's scroll view, so it does not
        // scroll by itself.
        val recyclerView = activity.findViewById<RecyclerView>(R.id.commentRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.adapter = mAdapter
    }

    override fun onChanged(list: List<Comment>?) {
        // setNewData replaces the whole list, so each emission redraws every comment rather than
        // appending to the old ones.
        mAdapter.setNewData(list)
    }
}
