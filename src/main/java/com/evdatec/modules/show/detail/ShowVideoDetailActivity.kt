/*
 * Shows a single show post and plays its video. The post id comes from the launching intent, and
 * the view model loads the post's detail. When the detail arrives, the activity binds the author,
 * text, praise, comment count, share and more menu. It then configures the player and starts it,
 * either at once or after a non-Wi-Fi confirmation. Comments live in a ShowCommentDialog that is
 * rebuilt on each refreshCommentList result, and the send, load-more and delete observers then
 * edit that dialog. mId feeds every view model request, and isPlay/isPause decide when rotation
 * and player release apply.
 */
package com.evdatec.modules.show.detail

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.evdatec.R
import com.evdatec.REQUEST_CODE_SHOW_DETAIL
import com.evdatec.RESULT_CODE_SHOW_DETAIL
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.data.bean.ShowDetail
import com.evdatec.dialog.BaseDialog
import com.evdatec.dialog.NotWifiPlayVideoDialog
import com.evdatec.dialog.ShareDialog
import com.evdatec.modules.search.SearchDetailActivity
import com.evdatec.modules.show.comment.ShowCommentDialog
import com.evdatec.modules.user.login.UserLoginActivity
import com.evdatec.utils.CommonUtils
import com.evdatec.utils.GlideUtils
import com.evdatec.utils.WxShareUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.listener.LockClickListener
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import kotlinx.android.synthetic.main.activity_show_video_detail.*

class ShowVideoDetailActivity : BaseViewModelActivity<ShowDetailViewModel>(ShowDetailViewModel::class.java) {
    // Post id read from the "key_id" extra, 0 if absent; it is turned into a string for every view
    // model call.
    private var mId = 0L
    // Becomes true only in onPrepared, so release in onDestroy and rotation in
    // onConfigurationChanged are skipped for a video that never prepared.
    private var isPlay: Boolean = false
    // True between onPause and onResume, which blocks full-screen rotation handling while the
    // activity is paused.
    private var isPause: Boolean = false
    // The dialog from the most recent comment refresh. It stays null until the comment area is
    // first tapped and a list arrives, so the send, load-more and delete observers do nothing
    // before that.
    private var mShowCommentDialog: ShowCommentDialog? = null
    // Adapter position saved when a comment delete is requested and read back when deleteCommentOk
    // fires; -1 before any delete.
    private var mDeleteCommentPosition = -1
    // Assigned in onCreate before any listener can use it; disabled until the video is prepared.
    private lateinit var orientationUtils: OrientationUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_show_video_detail)
        // Lets the layout extend under a translucent status bar so the video reaches the top edge.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        intent?.let {
            mId = it.getLongExtra("key_id", 0)
        }

        // 外部辅助的旋转，帮助全屏
        orientationUtils = OrientationUtils(this, videoPlayerView)
        // 初始化不打开外部的旋转
        orientationUtils.isEnable = false

        // The post's deletion succeeded: hand the current detail back under "key_content" with
        // RESULT_CODE_SHOW_DETAIL, then close.
        mViewModel.deleteOk.observe(this, Observer {
            setResult(RESULT_CODE_SHOW_DETAIL, Intent().putExtra("key_content", mViewModel.showDetailData.value))
            finish()
        })

        // Every emission of detail reassigns all listeners and re-applies the player options, so a
        // repeated emission reconfigures the same player rather than adding handlers.
        mViewModel.showDetailData.observe(this, Observer { d ->
            d?.let { detail ->
                moreView.setOnClickListener {
                    // In the requestUser callback, the delete entry is shown only when the current
                    // username equals the post's account. The report entry always shows, and the
                    // more button hides until one entry is tapped.
                    CommonUtils.requestUser(this@ShowVideoDetailActivity) {
                        if (CommonUtils.user()?.username == detail.account){
                            deleteView.visibility = View.VISIBLE
                        }else{
                            deleteView.visibility = View.GONE
                        }
                        reportView.visibility = View.VISIBLE
                        moreView.visibility = View.GONE
                        deleteView.setOnClickListener {
                            ToastUtils.showLong("删除")
                            deleteView.visibility = View.GONE
                            reportView.visibility = View.GONE
                            moreView.visibility = View.VISIBLE
                            // The post is deleted only after the confirm button is pressed; the
                            // outcome comes back through deleteOk.
                            BaseDialog().setContent("内容删除后将不可恢复，是否确认操作？").setSureButtonOnClickListener(View.OnClickListener {
                                mViewModel.delete(mId.toString())
                            }).show(supportFragmentManager, "")
                        }
                        reportView.setOnClickListener {
                            ToastUtils.showLong("举报")
                            deleteView.visibility = View.GONE
                            reportView.visibility = View.GONE
                            moreView.visibility = View.VISIBLE
                        }
                    }

                }
                // Author avatar; tapping it opens SearchDetailActivity with the author's account
                // and nickname.
                GlideUtils.displayAvatar(mRequests, detail.avatar, avatarView!!)
                avatarView.setOnClickListener {
                    // Request code 501 opens the search detail for this author's username.
                    startActivityForResult(
                        Intent(this, SearchDetailActivity::class.java).putExtra(
                            "key_name",
                            detail.account
                        ).putExtra("title", detail.nickname), REQUEST_CODE_SHOW_DETAIL
                    )
                }
                userNameView!!.text = "@${detail.nickname}"
                titleView!!.text = detail.content

                // Sets the praise count, icon and a toggle click listener from this detail.
                setPraise(detail)


                // A null comment_number leaves the text null.
                commentCountView!!.text = detail.comment_number?.toString()

                // Picking a share type calls share with this detail and then dismisses the dialog.
                RelativeLayout_share.setOnClickListener {
                    val dialog = ShareDialog(this)
                    dialog.setCanceledOnTouchOutside(true)
                    dialog.setCallbackListener(object : ShareDialog.Callback {
                        override fun callback(type: Int) {
                            share(type, detail)
                            dialog.dismiss()
                        }
                    })
                    dialog.show()
                }

                // Thumbnail starts as a centered play icon; the cover is then loaded from the
                // first content_url, the same URL that is played.
                val imageView = ImageView(this)
                imageView.scaleType = ImageView.ScaleType.CENTER
                imageView.setImageResource(R.drawable.ic_circle_playing_black_big)
                GlideUtils.displayVideoCover(mRequests, this, detail.content_url?.get(0), imageView)

                // Gesture touch is on but automatic rotation is off; rotation is driven by
                // orientationUtils, which the callbacks enable and disable.
                GSYVideoOptionBuilder()
                    .setThumbImageView(imageView)
                    .setIsTouchWiget(true)
                    .setRotateViewAuto(false)
                    .setLockLand(false)
                    .setAutoFullWithSize(true)
                    .setShowFullAnimation(false)
                    //设置是否显示wifi断点续传提示
                    .setNeedShowWifiTip(false)
                    //是否必须全屏锁定屏幕
                    .setNeedLockFull(false)
                    .setUrl(detail.content_url?.get(0))
                    .setCacheWithPlay(true)
                    .setThumbPlay(false)
                    //设置播放过程中的回调
                    .setVideoAllCallBack(object : GSYSampleCallBack() {
                        override fun onStartPrepared(url: String?, vararg objects: Any) {
                            super.onStartPrepared(url, *objects)
                            // Hides the custom play overlay as soon as preparation starts.
                            imageView22.visibility = View.GONE
                        }

                        override fun onPrepared(url: String?, vararg objects: Any) {
                            super.onPrepared(url, *objects)
                            //开始播放了才能旋转和全屏
                            orientationUtils.isEnable = true
                            isPlay = true
                        }

                        override fun onQuitFullscreen(url: String?, vararg objects: Any) {
                            super.onQuitFullscreen(url, *objects)
                            Debuger.printfError("***** onQuitFullscreen **** " + objects[0])
                            Debuger.printfError("***** onQuitFullscreen **** " + objects[1])
                            if (orientationUtils != null) {
                                // Leaving full screen returns the screen to portrait.
                                orientationUtils.backToProtVideo()
                            }
                        }
                    }).setLockClickListener(object : LockClickListener {
                        override fun onClick(view: View, lock: Boolean) {
                            // While the player is locked the orientation helper is disabled, so
                            // the screen does not rotate; unlocking enables it again.
                            orientationUtils.isEnable = !lock
                        }
                    })
                    .build(videoPlayerView)

                // The player's own back and start buttons are hidden; imageView22 serves as the
                // visible start control and forwards its tap to the hidden start button.
                videoPlayerView.backButton.visibility = View.GONE
                videoPlayerView.startButton.visibility = View.GONE

                imageView22.setOnClickListener {
                    videoPlayerView.startButton.performClick()
                }

                // Orientation is resolved first, then the player opens its window full screen.
                videoPlayerView.fullscreenButton.setOnClickListener {
                    orientationUtils.resolveByClick()

                    videoPlayerView.startWindowFullscreen(this, true, true)
                }

                // Tapping the comment area requests a fresh comment list; the dialog opens when
                // refreshCommentList delivers it.
                commentContainerView.setOnClickListener {
                    mViewModel.refreshComment(mId.toString())
                }


                val startButton = videoPlayerView.getStartButton()
                // Autoplay rule: on Wi-Fi, or once the user has allowed non-Wi-Fi playback, start
                // immediately. Otherwise a dialog asks first, and its confirm starts playback and
                // stores the checkbox as the new preference. For example, on mobile data with the
                // preference unset, nothing plays until confirm is pressed.
                if (!NetworkUtils.isWifiConnected() && !CommonUtils.getShowPlayVideoWithoutWifi()) {
                    val dialog = NotWifiPlayVideoDialog()
                    dialog.setSureButtonOnClickListener(View.OnClickListener {
                        startButton.performClick()
                        CommonUtils.saveShowPlayVideoWithoutWifi(dialog.isChecked())
                    })
                    dialog.show(supportFragmentManager, "")
                } else {
                    videoPlayerView.startButton.performClick()
                }
            }
        })

        // Each result builds and shows a new dialog, replaces mShowCommentDialog, and fills it
        // with setNewData below.
        mViewModel.refreshCommentList.observe(this, Observer {list->
            mShowCommentDialog = ShowCommentDialog()
            mShowCommentDialog?.setSendClickListener(object : ShowCommentDialog.OnSendClickListener {
                override fun onClick(content: String) {
                    // Blank input only shows a message. A logged-out user gets a message and the
                    // login screen, and nothing is sent.
                    if (content.isBlank()) {
                        mViewModel.showMessage.value = "请输入评论内容"
                    } else {

                        if (CommonUtils.isLogin()) {
                            mViewModel.comment(mId.toString(), content)
                        } else {
                            mViewModel.showMessage.value = "请先登录"

                            startActivity(
                                Intent(this@ShowVideoDetailActivity, UserLoginActivity::class.java)
                            )
                        }
                    }
                }
            })?.setRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {

                }

                // Next comment page; the result arrives in loadMoreCommentList, which appends it
                // and ends the loading state.
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    mViewModel.loadMoreComment(mId.toString())
                }
            }, false)?.show(supportFragmentManager, "")
            // Only clicks on a row's deleteView act. The comment id comes from the adapter item,
            // falling back to "" when missing, and the position is saved for deleteCommentOk.
            mShowCommentDialog?.adapter?.setOnItemChildClickListener { baseQuickAdapter, view, position ->
                when (view.id) {
                    R.id.deleteView -> {
                        val id = mShowCommentDialog?.adapter?.getItem(position)?.id?.toString() ?: ""
                        mDeleteCommentPosition = position
                        mViewModel.deleteComment(id, mId.toString())
                    }
                }
            }

            mShowCommentDialog?.setNewData(list)
        })

        mViewModel.deleteCommentOk.observe(this, Observer {
            // Removes the row at the position saved when the delete was requested.
            mShowCommentDialog?.adapter?.remove(mDeleteCommentPosition)
        })

        mViewModel.loadMoreCommentList.observe(this, Observer { list ->
            mShowCommentDialog?.addData(list)
            mShowCommentDialog?.finishLoadMore()
        })

        // A posted comment is inserted at the top of the list, the input is cleared and the
        // keyboard hidden. The count is then raised locally, e.g. 5 becomes 6 without a reload; a
        // null count stays null.
        mViewModel.commentOk.observe(this, Observer { list ->
            mShowCommentDialog?.clearEditText()
            mShowCommentDialog?.addData(0, list)
            KeyboardUtils.hideSoftInput(this)
            mViewModel.showDetailData.value?.comment_number =
                mViewModel.showDetailData.value?.comment_number?.let {
                    it + 1
                }

            commentCountView?.text = mViewModel.showDetailData.value?.comment_number?.toString()
        })

        // Redraws praise from whatever showDetailData currently holds, so the icon and count
        // change only as far as that object has been updated.
        mViewModel.praiseOk.observe(this, Observer {
            mViewModel.showDetailData.value?.let {
                setPraise(it)
            }
        })

        // All observers are registered first; this request starts the load they react to.
        mViewModel.getData(mId.toString())
    }

    // TYPE_WX maps to share type 0 and any other type to 1. The first content_url is loaded as a
    // bitmap, and the web share is sent only once that bitmap is ready. The post content is the
    // title, a caption carries the nickname, and the bitmap is the thumbnail; if the image never
    // loads, nothing is shared.
    fun share(type: Int, showDetail: ShowDetail) {
        val shareType = if (type == ShareDialog.TYPE_WX)
            0
        else
            1

        Glide.with(this).asBitmap().load(showDetail.content_url?.firstOrNull())
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    WxShareUtils.shareWeb(
                        this@ShowVideoDetailActivity,
                        "YOUR_WX_APP_ID",
                        showDetail.content,
                        "#${showDetail.nickname}#发布了一条秀啦，邀请你来看",
                        "https://a.app.qq.com/o/simple.jsp?pkgname=com.evdatec&fromcase=40002",
                        resource,
                        shareType
                    )
                }
            })
    }

    // fabulous == 1 counts as already praised: pink icon, highlight color, and a click sends
    // praise(id, 0). Any other value shows the white icon and sends praise(id, 1). The listener is
    // replaced on every call, so a click always requests the opposite state.
    fun setPraise(detail: ShowDetail) {
        praiseCountView!!.text = detail.fabulous_number?.toString()
        if (detail.fabulous == 1) {
            praiseCountView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                R.drawable.ic_support_pink,
                0,
                0
            )
            praiseCountView.setTextColor(ContextCompat.getColor(this, R.color.color_ff3660))
            praiseContainerView.setOnClickListener {
                mViewModel.praise(mId.toString(), 0)
            }
        } else {
            praiseCountView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                R.drawable.ic_support_white,
                0,
                0
            )
            praiseCountView.setTextColor(ContextCompat.getColor(this, R.color.white))
            praiseContainerView.setOnClickListener {
                mViewModel.praise(mId.toString(), 1)
            }
        }


    }

    // Returns to portrait first. If the player was in window full screen, leaving it consumes the
    // back press; otherwise the activity handles back normally.
    override fun onBackPressed() {
        orientationUtils.backToProtVideo()
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }

    // Player pause and resume follow the activity lifecycle.
    override fun onPause() {
        videoPlayerView.currentPlayer.onVideoPause()
        super.onPause()
        isPause = true
    }

    override fun onResume() {
        videoPlayerView.currentPlayer.onVideoResume(false)
        super.onResume()
        isPause = false
    }

    // The player is released only if it reached onPrepared; the orientation listener is always
    // released.
    override fun onDestroy() {
        super.onDestroy()
        if (isPlay){
            videoPlayerView.currentPlayer.release()
        }
        if (orientationUtils != null) {
            orientationUtils.releaseListener()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //如果旋转了就全屏
        if ( isPlay&&!isPause){
            // Rotation is passed to the player only while a video is playing and the activity is
            // not paused, letting it enter or leave full screen together with orientationUtils.
            videoPlayerView.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
        }

    }
}
