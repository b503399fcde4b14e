/*
 * Lets the user write a titled show with either up to nine images or a single video. The grid
 * adapter holds the current pick, and a new pick replaces it. The send action works out the look
 * type from the first item, maps every item to an uploadable path and hands it all to
 * ShowPublishViewModel. When publishOk fires, the screen closes with the show-added result.
 */
package com.evdatec.modules.show.publish

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdatec.R
import com.evdatec.RESULT_CODE_SHOW_ADD
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.ext.setupActionBar
import com.evdatec.utils.GlideEngine
import com.evdatec.utils.GlideUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.android.synthetic.main.show_publish_activity.*

/**
 * 发布秀秀：文字，配图片或一个视频
 */
class ShowPublishActivity : BaseViewModelActivity<ShowPublishViewModel>(ShowPublishViewModel::class.java) {

    // Grid items are the LocalMedia objects the picker returned, shown from the same path that
    // will be uploaded.
    private val mAdapter =
        object : BaseQuickAdapter<LocalMedia, BaseViewHolder>(R.layout.publish_image_item) {
            override fun convert(helper: BaseViewHolder?, item: LocalMedia?) {
                if (helper == null || item == null) return
                // Glide draws a local video's first frame too.
                GlideUtils.display(mRequests, item.filePath(), helper.getView(R.id.imageView))
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.show_publish_activity)
        setupActionBar(toolbar) {
            toolbarRight.setOnClickListener {
                // Reads the adapter's current list, which holds the last pick only.
                val media = mAdapter.data
                // look_type: 1 text, 2 images, 3 video.
                val lookType = when {
                    media.isEmpty() -> 1
                    // Only the first item is checked, which works because one pick is all images
                    // or all video; for example, one picked video gives 3.
                    PictureMimeType.isHasVideo(media[0].mimeType) -> 3
                    else -> 2
                }
                // The title field goes in as content and the body field as end_content; the view
                // model refuses a blank title.
                mViewModel.publish(
                    titleEditText.text.toString(),
                    contentEditText.text.toString(),
                    media.map { it.filePath() },
                    lookType
                )
            }
        }
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = mAdapter
        // Images allow up to nine per pick and a video only one, so a video show always has a
        // single file.
        addImageView.setOnClickListener { openPictureChoose(PictureMimeType.ofImage(), 9) }
        addVideoView.setOnClickListener { openPictureChoose(PictureMimeType.ofVideo(), 1) }

        // ShowListFragment reloads its list on result 811.
        mViewModel.publishOk.observe(this, Observer {
            setResult(RESULT_CODE_SHOW_ADD)
            finish()
        })
    }

    // No selectionMedia is passed, so each pick starts empty and its result replaces the grid.
    private fun openPictureChoose(mimeType: Int, maxSelectNum: Int) {
        PictureSelector.create(this).openGallery(mimeType)
            .maxSelectNum(maxSelectNum).compress(true)
            .loadImageEngine(GlideEngine.createGlideEngine())
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // A new pick replaces the old one, so images and a video are never mixed.
            mAdapter.setNewData(PictureSelector.obtainMultipleResult(data))
        }
    }

    /**
     * Images are sent compressed; a video (never compressed) from its real path.
     */
    private fun LocalMedia.filePath(): String =
        if (compressPath.isNullOrBlank()) (if (realPath.isNullOrBlank()) path else realPath) else compressPath
}
