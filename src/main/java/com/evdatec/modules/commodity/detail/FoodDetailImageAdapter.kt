/*
 * Shows each image URL in the list in the item layout's imageView, loading it through GlideUtils
 * with the request manager held by the owning FoodDetailActivity; a null holder or null item
 * leaves the row untouched.
 */
package com.evdatec.modules.commodity.detail

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdatec.R
import com.evdatec.data.bean.Comment
import com.evdatec.utils.GlideUtils

class FoodDetailImageAdapter(private val comment: Comment, layoutResId: Int, list: List<String>?, private val activity: FoodDetailActivity) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, list) {
    override fun convert(helper: BaseViewHolder?, item: String?) {
        helper ?: return
        item ?: return
        GlideUtils.display(activity.mRequests, item, helper.getView<ImageView>(R.id.imageView))
    }

}
