/*
 * Lets the user build an ordered list of text and image entries plus a title, then passes both to
 * the view model to save. Each row can be moved up or down, deleted, edited, or used to insert a
 * new entry right after it. Edits happen in other screens: a click first records mNextPosition and
 * mOperation, then starts a child activity or the picture selector. onActivityResult reads those
 * two fields to insert at, or replace the entry at, that index. When the view model fires
 * addOkEvent, the screen opens YouAndMeActivity and finishes itself.
 */
package com.evdatec.modules.youAndMe.edit

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdatec.R
import com.evdatec.REQUEST_CODE_CONTENT
import com.evdatec.REQUEST_CODE_TITLE
import com.evdatec.RESULT_CODE_CONTENT
import com.evdatec.RESULT_CODE_TITLE
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.ext.setupActionBar
import com.evdatec.modules.youAndMe.YouAndMeActivity
import com.evdatec.utils.GlideEngine
import com.evdatec.utils.GlideUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia

class YouAndMeEditActivity : BaseViewModelActivity<YouAndMeEditViewModel>(YouAndMeEditViewModel::class.java) {

    /**
     * Binds each ItemData to a row. A row whose media has a blank or missing compressPath shows
     * the ic_rectangle_text placeholder instead of loading an image through GlideUtils.
     */
    private val mAdapter = object :
        BaseQuickAdapter<ItemData, BaseViewHolder>(R.layout.commodity_you_and_me_edit_item) {
        override fun convert(helper: BaseViewHolder?, item: ItemData?) {
            if (helper == null || item == null) return
            helper.setText(R.id.contentView, item.text)
            if (item.media?.compressPath.isNullOrBlank()) {
                helper.getView<ImageView>(R.id.imageView).setImageResource(R.drawable.ic_rectangle_text)
            } else {
                GlideUtils.display(
                    mRequests, item.media?.compressPath, helper.getView(R.id.imageView)
                )
            }
            // The first row hides its up arrow and the last row hides its down arrow, so a single
            // row shows neither.
            if (helper.layoutPosition == 0) {
                helper.getView<View>(R.id.upView).visibility = View.GONE
            } else {
                helper.getView<View>(R.id.upView).visibility = View.VISIBLE
            }
            if (helper.layoutPosition == data.lastIndex) {
                helper.getView<View>(R.id.downView).visibility = View.GONE
            } else {
                helper.getView<View>(R.id.downView).visibility = View.VISIBLE
            }
            // Swaps this row with the one above it in the backing list, for example positions 2
            // and 1, then redraws every row.
            helper.getView<View>(R.id.upView).setOnClickListener {
                val temp = data[helper.layoutPosition]
                data[helper.layoutPosition] = data[helper.layoutPosition - 1]
                data[helper.layoutPosition - 1] = temp
                notifyDataSetChanged()
            }
            helper.getView<View>(R.id.downView).setOnClickListener {
                val temp = data[helper.layoutPosition]
                data[helper.layoutPosition] = data[helper.layoutPosition + 1]
                data[helper.layoutPosition + 1] = temp
                notifyDataSetChanged()
            }
            // New content goes after this row: a click on row 3 makes 4 the insert index. The
            // popup opens inside this row's own item view.
            helper.getView<View>(R.id.addView).setOnClickListener {
                mNextPosition = helper.layoutPosition + 1
                mOperation = Operation.ADD
                addClick(helper.itemView, null)
            }
            // Edits this row's text in place. The current text and position are sent along so the
            // content screen can show them.
            helper.getView<View>(R.id.contentView).setOnClickListener {
                mNextPosition = helper.layoutPosition
                mOperation = Operation.REPLACE
                startActivityForResult(
                    Intent(this@YouAndMeEditActivity, YouAndMeEditContentActivity::class.java)
                        .putExtra("key_content", item.text)
                        .putExtra("key_position", helper.layoutPosition), REQUEST_CODE_CONTENT
                )
            }
            // Replaces this row's image, passing the current media as the picker's preselection.
            helper.getView<View>(R.id.imageView).setOnClickListener {
                mNextPosition = helper.layoutPosition
                mOperation = Operation.REPLACE
                openPictureChoose(item.media)
            }
            helper.getView<View>(R.id.deleteView).setOnClickListener {
                remove(helper.layoutPosition)
                notifyDataSetChanged()
            }
        }
    }
    /**
     * Set together with mNextPosition just before a child screen or the picker opens.
     * onActivityResult uses the pair to choose between addData at that index and overwriting the
     * entry there.
     */
    private var mOperation = Operation.ADD
    var mNextPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.you_and_me_edit_activity)
        setupActionBar(findViewById<Toolbar>(R.id.toolbar)) {}
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<View>(R.id.addContainerView).setOnClickListener {
            // The header's add button always inserts at the top of the list.
            mNextPosition = 0
            mOperation = Operation.ADD
            addClick(findViewById<View>(R.id.addContainerView), null)
        }
        findViewById<TextView>(R.id.titleView).setOnClickListener {
            startActivityForResult(
                Intent(this, YouAndMeEditTitleActivity::class.java)
                    .putExtra("key_content", findViewById<TextView>(R.id.titleView).text.toString()), REQUEST_CODE_TITLE
            )
        }
        // Saving needs at least one entry and a non-blank title. Otherwise a message is posted
        // through showMessage and nothing is sent to the view model.
        findViewById<TextView>(R.id.toolbarRight).setOnClickListener {
            if (mAdapter.data?.isEmpty() == true) {
                mViewModel.showMessage.value = "请先编辑内容"
                return@setOnClickListener
            }
            if (findViewById<TextView>(R.id.titleView).text.toString().isBlank()) {
                mViewModel.showMessage.value = "请先编辑标题"
                return@setOnClickListener
            }
            mViewModel.add(findViewById<TextView>(R.id.titleView).text.toString(), mAdapter.data)
        }
        mViewModel.addOkEvent.observe(this, Observer {
            startActivity(Intent(this, YouAndMeActivity::class.java))
            finish()
        })
    }

    /**
     * Shows the text/image chooser inside the given view. This expects that view to contain
     * imageVideoContainerView, addTextView and addImageView. Either choice hides the chooser again
     * and opens the content screen without extras, or opens the picture selector.
     */
    fun addClick(view: View, localMedia: LocalMedia?) {
        view.findViewById<View>(R.id.imageVideoContainerView).visibility = View.VISIBLE
        view.findViewById<View>(R.id.addTextView).setOnClickListener {
            view.findViewById<View>(R.id.imageVideoContainerView).visibility = View.GONE
            startActivityForResult(
                Intent(this, YouAndMeEditContentActivity::class.java), REQUEST_CODE_CONTENT
            )
        }
        view.findViewById<View>(R.id.addImageView).setOnClickListener {
            view.findViewById<View>(R.id.imageVideoContainerView).visibility = View.GONE
            openPictureChoose(localMedia)
        }
    }

    /**
     * Opens the gallery for images only, with compression on and PNG output. If localMedia is
     * given, it becomes the preselection. Up to nine images may be chosen, but onActivityResult
     * uses only the first.
     */
    fun openPictureChoose(localMedia: LocalMedia?) {
        val selectList: ArrayList<LocalMedia>? = localMedia?.let {
            arrayListOf(it)
        }
        PictureSelector.create(this@YouAndMeEditActivity).openGallery(PictureMimeType.ofImage())
            .maxSelectNum(9).compress(true).selectionMedia(selectList).imageFormat(".png")
            .loadImageEngine(GlideEngine.createGlideEngine()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * Results are routed by resultCode as well as requestCode. Picker results arrive as RESULT_OK,
     * while the content and title screens reply with their own result codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    if (mOperation == Operation.ADD) {
                        // An entry added from an image starts with empty text.
                        mAdapter.addData(mNextPosition, ItemData(selectList?.get(0), ""))
                    } else if (mOperation == Operation.REPLACE) {
                        mAdapter.data[mNextPosition].media = selectList?.get(0)
                    }
                    mAdapter.notifyDataSetChanged()
                }
            }
        } else if (resultCode == RESULT_CODE_CONTENT) {
            if (mOperation == Operation.ADD) {
                // An entry added from text has null media, so its row shows the placeholder image.
                mAdapter.addData(mNextPosition, ItemData(null, data?.getStringExtra("key_content")))
            } else if (mOperation == Operation.REPLACE) {
                mAdapter.data[mNextPosition].text = data?.getStringExtra("key_content")
            }
            mAdapter.notifyDataSetChanged()
        } else if (resultCode == RESULT_CODE_TITLE) {
            // A title result only changes the header text and does not touch the list or the
            // pending operation.
            findViewById<TextView>(R.id.titleView).text = data?.getStringExtra("key_content")
        }
    }

    enum class Operation {
        ADD, REPLACE
    }
}
