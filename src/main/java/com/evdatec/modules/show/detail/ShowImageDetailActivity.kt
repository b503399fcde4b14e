/*
 * Shows one image post fetched by id and lets the user praise, comment on, share, report or delete
 * it. onCreate reads the id from the intent, wires click listeners and registers observers on
 * ShowDetailViewModel's LiveData, and only then calls getData, so every result lands in an
 * observer that is already listening. The showDetailData observer fills the header, text and
 * images and keeps the post in mShowDetail for sharing. The comment observers all act on the
 * single ShowCommentDialog held in mShowCommentDialog. After a delete succeeds, the post is
 * returned to the caller through setResult.
 */
package com.evdatec.modules.show.detail

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.evdatec.R
import com.evdatec.REQUEST_CODE_SHOW_DETAIL
import com.evdatec.RESULT_CODE_SHOW_DETAIL
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.data.bean.ShowDetail
import com.evdatec.dialog.BaseDialog
import com.evdatec.dialog.ShareDialog
import com.evdatec.ext.setTranslucentTheme
import com.evdatec.modules.search.SearchDetailActivity
import com.evdatec.modules.show.comment.ShowCommentDialog
import com.evdatec.modules.user.login.UserLoginActivity
import com.evdatec.utils.CommonUtils
import com.evdatec.utils.GlideUtils
import com.evdatec.utils.WxShareUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.evdatec.utils.TimeUtil
import kotlinx.android.synthetic.main.activity_show_image_detail.*
import java.text.SimpleDateFormat

class ShowImageDetailActivity : BaseViewModelActivity<ShowDetailViewModel>(ShowDetailViewModel::class.java) {

    /**
     * Post id taken from the "key_id" extra, or 0 when the extra is missing. It is sent as a
     * string to every view-model call.
     */
    private var mId: Long = 0
    /**
     * Built anew on each refreshCommentList emission and null before the first one, so the ?.
     * calls in the other comment observers do nothing until then.
     */
    private var mShowCommentDialog: ShowCommentDialog? = null
    /**
     * Adapter position of the comment whose delete was requested, read when deleteCommentOk fires.
     * It stays -1 until a delete is tapped.
     */
    private var mDeleteCommentPosition = -1
    /**
     * Assigned only when showDetailData emits a non-null post. The share button checks
     * isInitialized, so a tap before loading does nothing.
     */
    private lateinit var mShowDetail: ShowDetail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_image_detail)
        setTranslucentTheme()

        intent?.apply {
            mId = getLongExtra("key_id", 0)
        }
        // Until the post loads, this opens a dialog with no send or load-more listener. Once the
        // post arrives, this listener is replaced by one that fetches comments first.
        commentContainerView.setOnClickListener {
            ShowCommentDialog()
                .show(supportFragmentManager, "")
        }
        backImageView.setOnClickListener {
            onBackPressed()
        }
        RelativeLayout_share.setOnClickListener {
            if (::mShowDetail.isInitialized) {
                val shareDialog = ShareDialog(this)
                shareDialog.setCanceledOnTouchOutside(true)
                // The dialog reports the chosen target; share maps it to a share type, then the
                // dialog closes.
                shareDialog.setCallbackListener(object : ShareDialog.Callback {
                    override fun callback(type: Int) {
                        share(type, mShowDetail)
                        shareDialog.dismiss()
                    }
                })
                shareDialog.show()
            }
        }
        mViewModel.showDetailData.observe(this) { showDetail ->
            showDetail?.apply {
                mShowDetail = this
                // Opens the author's page with their account and nickname, expecting a result
                // under REQUEST_CODE_SHOW_DETAIL.
                avatarView.setOnClickListener {
                    startActivityForResult(Intent(this@ShowImageDetailActivity, SearchDetailActivity::class.java)
                        .putExtra("key_name", account)
                        .putExtra("title", nickname), REQUEST_CODE_SHOW_DETAIL)
                }
                moreView.setOnClickListener {
                    // Inside requestUser's callback, moreView is swapped for the actions. Delete
                    // appears only when the signed-in username equals the post's account, and
                    // report always appears.
                    CommonUtils.requestUser(this@ShowImageDetailActivity) {
                        if (CommonUtils.user()?.username == account) {
                            deleteView.visibility = View.VISIBLE
                        } else {
                            deleteView.visibility = View.GONE
                        }
                        reportView.visibility = View.VISIBLE
                        moreView.visibility = View.GONE
                        // Either action hides both buttons and shows moreView again, restoring the
                        // collapsed menu.
                        deleteView.setOnClickListener {
                            deleteView.visibility = View.GONE
                            reportView.visibility = View.GONE
                            moreView.visibility = View.VISIBLE
                            BaseDialog()
                                .setContent("内容删除后将不可恢复，是否确认操作？")
                                .setSureButtonOnClickListener {
                                    // Runs only when the user confirms; success comes back through
                                    // deleteOk.
                                    mViewModel.delete("$mId")
                                }
                                .show(supportFragmentManager, "")
                        }
                        reportView.setOnClickListener {
                            // Only shows a toast and resets the menu; no request is sent.
                            ToastUtils.showLong("举报")
                            deleteView.visibility = View.GONE
                            reportView.visibility = View.GONE
                            moreView.visibility = View.VISIBLE
                        }
                    }
                }
                GlideUtils.displayAvatar(mRequests, avatar, avatarView)
                userNameView.text = nickname
                // push_time must match this pattern, otherwise parse throws ParseException. The
                // parsed Date is then formatted by TimeUtil.
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val date = simpleDateFormat.parse(push_time)
                timeView.text = TimeUtil.getTimeFormatText(date)
                titleView.text = content
                contentView.text = end_content
                setPraise(this)
                commentCountView.text = comment_number?.toString()
                topImageView.visibility = View.VISIBLE
                // content_url must be non-null, because !! throws otherwise. With three URLs,
                // index 0 loads into topImageView, and indices 1 and 2 each get a new 375×347 dp
                // ImageView with a dp_15 top margin, appended to imageContainerView. An empty list
                // leaves topImageView visible but unloaded.
                content_url!!.apply {
                    if (size > 0) {
                        GlideUtils.display(mRequests,this[0], topImageView)
                        for (i in 1 until size) {
                            val imageView = ImageView(this@ShowImageDetailActivity)
                            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                            val params = LinearLayout.LayoutParams(CommonUtil.dip2px(this@ShowImageDetailActivity, 375f), CommonUtil.dip2px(this@ShowImageDetailActivity, 347f))
                            imageView.layoutParams = params
                            params.topMargin = resources.getDimensionPixelSize(R.dimen.dp_15)
                            imageContainerView.addView(imageView)

                            // Each extra image is loaded 200 ms after its view is added, by
                            // posting on that view.
                            imageView.postDelayed({
                                GlideUtils.display(mRequests,this[i], imageView)
                            }, 200)
                        }
                    }
                }
                // Replaces the earlier listener: a tap now requests the first comment page, and
                // the dialog is built when refreshCommentList emits.
                commentContainerView.setOnClickListener {
                    mViewModel.refreshComment("$mId")
                }
            }
        }
        mViewModel.deleteOk.observe(this) {
            // Returns the deleted post to the caller under "key_content" before closing.
            setResult(RESULT_CODE_SHOW_DETAIL, Intent().putExtra("key_content", mViewModel.showDetailData.value))
            finish()
        }
        mViewModel.praiseOk.observe(this) {
            // Redraws the counter, icon and click action from the current showDetailData value.
            mViewModel.showDetailData.value?.apply {
                setPraise(this)
            }
        }
        mViewModel.refreshCommentList.observe(this) {
            // A fresh dialog is made for each first page, so later addData, remove and position
            // lookups refer to this instance.
            mShowCommentDialog = ShowCommentDialog()
            mShowCommentDialog?.setSendClickListener(object : ShowCommentDialog.OnSendClickListener {
                override fun onClick(content: String) {
                    // Blank input such as spaces only shows a message and sends nothing.
                    if (content.isBlank()) {
                        mViewModel.showMessage.value = "请输入评论内容"
                        return
                    }
                    if (CommonUtils.isLogin()) {
                        mViewModel.comment("$mId", content)
                    } else {
                        mViewModel.showMessage.value = "请先登录"
                        startActivity(Intent(this@ShowImageDetailActivity, UserLoginActivity::class.java))
                    }
                }
            })?.setRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    mViewModel.loadMoreComment("$mId")
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                }
            }, false)?.show(supportFragmentManager, "")
            mShowCommentDialog?.adapter?.apply {
                setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
                    override fun onItemChildClick(
                        adapter: BaseQuickAdapter<*, *>,
                        view: View,
                        position: Int
                    ) {
                        when (view.id) {
                            R.id.deleteView -> {
                                mDeleteCommentPosition = position
                                // Sends the tapped item's id, or an empty string when the item or
                                // its id is null, followed by the post id.
                                mViewModel.deleteComment("${mShowCommentDialog?.adapter?.getItem(position)?.id
                                    ?: ""}", "$mId")
                            }
                        }
                    }
                })
            }
            mShowCommentDialog?.setNewData(it)
        }
        mViewModel.deleteCommentOk.observe(this) {
            // Removes the row at the position stored when delete was tapped.
            mShowCommentDialog?.adapter?.remove(mDeleteCommentPosition)
        }
        mViewModel.loadMoreCommentList.observe(this) {
            // Each loaded page goes after the comments already shown.
            mShowCommentDialog?.addData(it)
            mShowCommentDialog?.finishLoadMore()
        }
        // The new comment is inserted at position 0 and the count is raised locally. For example,
        // 5 becomes 6, while a null count stays null and the label is cleared.
        mViewModel.commentOk.observe(this) { item ->
            mShowCommentDialog?.clearEditText()
            mShowCommentDialog?.addData(0, item)
            KeyboardUtils.hideSoftInput(this)
            mViewModel.showDetailData.apply {
                value?.comment_number = value?.comment_number?.plus(1)
            }
            commentCountView.text = mViewModel.showDetailData.value?.comment_number?.toString()
        }
        // Called last, so the detail response always finds its observer registered.
        mViewModel.getData("$mId")
    }

    private fun share(type: Int, item: ShowDetail) {
        // TYPE_WX maps to 0 and any other type maps to 1; shareWeb receives this as the share
        // type.
        val shareType: Int = if (type == ShareDialog.TYPE_WX) 0 else 1
        Glide.with(this)
            .asBitmap()
            .load(item.content_url?.firstOrNull())
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // Shares a web page using the post content as the title, a line built from the
                    // nickname as the description, and the loaded bitmap as the thumbnail.
                    WxShareUtils.shareWeb(this@ShowImageDetailActivity,
                        "YOUR_WX_APP_ID",
                        item.content,
                        "#${item.nickname}#发布了一条秀啦，邀请你来看",
                        "https://a.app.qq.com/o/simple.jsp?pkgname=com.evdatec&fromcase=40002",
                        resource,
                        shareType)
                }
            })

    }

    private fun setPraise(item: ShowDetail) {
        praiseCountView.text = item.fabulous_number?.toString()
        // fabulous == 1 shows the pink icon and colour, and a tap sends 0. Any other value,
        // including null, shows white, and a tap sends 1. The listener is reset on every call, so
        // each tap sends the opposite of the state currently shown.
        if (item.fabulous == 1) {
            praiseCountView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_support_pink, 0, 0)
            praiseCountView.setTextColor(ContextCompat.getColor(this@ShowImageDetailActivity, R.color.color_ff3660))
            praiseContainerView.setOnClickListener {
                mViewModel.praise("$mId", 0)
            }
        } else {
            praiseCountView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_support_white, 0, 0)
            praiseCountView.setTextColor(ContextCompat.getColor(this@ShowImageDetailActivity, R.color.white))
            praiseContainerView.setOnClickListener {
                mViewModel.praise("$mId", 1)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
