/*
 * Shows the goods of one order and lets the user write a comment with up to nine images before
 * sending it. onCreate wires the toolbar send action, the image grid and the picker. It then asks
 * the view model for the order detail, using the order id from the intent. Each detail emission
 * rebuilds the goods rows. A successful comment returns RESULT_OK and closes the screen.
 */
package com.evdatec.modules.order.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdatec.R
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.ext.formatMoneyShow
import com.evdatec.ext.setupActionBar
import com.evdatec.utils.GlideEngine
import com.evdatec.utils.GlideUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.android.synthetic.main.order_comment_activity.*

/**
 * 订单评价
 */
class OrderCommentActivity : BaseViewModelActivity<OrderCommentViewModel>(OrderCommentViewModel::class.java) {

    // Shows each chosen image from its compressed copy, because the picker is opened with
    // compression on.
    private val mAdapter =
        object : BaseQuickAdapter<LocalMedia, BaseViewHolder>(R.layout.publish_image_item) {
            override fun convert(helper: BaseViewHolder?, item: LocalMedia?) {
                if (helper == null || item == null) return
                GlideUtils.display(mRequests, item.compressPath, helper.getView(R.id.imageView))
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.order_comment_activity)
        setupActionBar(toolbar) {
            toolbarRight.setOnClickListener {
                // Sends the loaded order's number, or "" if the detail has not arrived yet, with
                // the comment text and the compressed path of each image.
                mViewModel.add(
                    mViewModel.orderDetailData.value?.order_number ?: "",
                    editText.text.toString(),
                    mAdapter.data.map { it.compressPath }
                )
            }
        }
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = mAdapter
        addImageView.setOnClickListener {
            // selectionMedia passes the current images back into the picker, so the limit of nine
            // counts them too.
            PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                .maxSelectNum(9).compress(true).selectionMedia(mAdapter.data)
                .loadImageEngine(GlideEngine.createGlideEngine())
                .forResult(PictureConfig.CHOOSE_REQUEST)
        }

        // Clears the container before adding rows, so a repeated emission does not duplicate
        // goods. A null detail or null goods leaves the container empty.
        mViewModel.orderDetailData.observe(this, Observer { detail ->
            goodsContainerView.removeAllViews()
            detail?.goods?.forEach { good ->
                val root = layoutInflater.inflate(R.layout.order_good, goodsContainerView, false)
                root.findViewById<TextView>(R.id.nameView).text = good.name
                root.findViewById<TextView>(R.id.specView).text = "数量：" + good.number
                root.findViewById<TextView>(R.id.priceView).text = good.price?.formatMoneyShow()
                // Only the first image URL of a good is shown; null or an empty list passes null
                // to GlideUtils.
                GlideUtils.display(mRequests, good.image_url?.firstOrNull(), root.findViewById(R.id.imageView))
                goodsContainerView.addView(root)
            }
        })
        // The emitted value is ignored, so any post to commentOk closes the screen with RESULT_OK.
        mViewModel.commentOk.observe(this, Observer {
            setResult(Activity.RESULT_OK)
            finish()
        })
        // A missing key_id extra reads as 0, and the request is made with the id "0".
        mViewModel.getData(intent.getLongExtra("key_id", 0).toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // The picker returns the whole selection, including the images passed in.
            mAdapter.setNewData(PictureSelector.obtainMultipleResult(data))
        }
    }
}
