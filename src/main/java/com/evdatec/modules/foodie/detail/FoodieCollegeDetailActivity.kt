/*
 * Shows one item's detail screen, chosen by an id from the intent: a header with title, time, view
 * count and a video player, then a paged comment list and a box for posting comments. The view
 * model's LiveData drives the screen. Detail data fills the header, sets up the player and
 * attaches the header. Three comment streams replace, append or prepend rows and each refreshes
 * the count label. The isPlay and isPause flags record playback state, and the lifecycle and
 * rotation callbacks read them to decide whether to pause, resume, release or forward rotation to
 * the player.
 */
package com.evdatec.modules.foodie.detail

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdatec.R
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.data.bean.Comment
import com.evdatec.data.bean.Foodie
import com.evdatec.ext.setTranslucentTheme
import com.evdatec.modules.foodie.FoodieCollegeDetailLookNumberEvent
import com.evdatec.modules.user.login.UserLoginActivity
import com.evdatec.utils.CommonUtils
import com.evdatec.utils.GlideUtils
import com.evdatec.utils.TrimInputFilter
import com.google.android.material.chip.Chip
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import kotlinx.android.synthetic.main.foodie_college_detail_activity.*
import kotlinx.android.synthetic.main.foodie_college_detail_header.view.*
import org.greenrobot.eventbus.EventBus

class FoodieCollegeDetailActivity :
    BaseViewModelActivity<FoodieCollegeDetailViewModel>(FoodieCollegeDetailViewModel::class.java) {
    /**
     * Stays 0 if the intent has no "key_id"; every view model request receives it as a string.
     */
    private var mId = 0L
    /**
     * Inflated once in onCreate and holds the player, so the later lifecycle methods reach the
     * player through this view.
     */
    private lateinit var mHeaderView: View

    /**
     * Becomes true only when onPrepared fires; until then onDestroy skips the release and
     * rotations are not forwarded to the player.
     */
    private var isPlay: Boolean = false
    /**
     * True between onPause and onResume, so a configuration change while paused is not passed on
     * to the player.
     */
    private var isPause: Boolean = false

    private lateinit var orientationUtils: OrientationUtils

    /**
     * Comment rows; a call with a null holder or item leaves the row unbound.
     */
    private val mAdapter = object :BaseQuickAdapter<Comment,BaseViewHolder>(R.layout.foodie_college_detail_comment_item){
        override fun convert(helper: BaseViewHolder?, item: Comment?) {
            if (helper != null && item != null) {
                helper.getView<TextView>(R.id.nameView).text = item.nickname
                helper.getView<TextView>(R.id.timeView).text = item.time
                helper.getView<TextView>(R.id.contentView).text = item.content
                GlideUtils.displayAvatar(mRequests,item.avatar,helper.getView(R.id.avatarView))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pan mode shifts the window when the keyboard opens instead of resizing the layout,
        // keeping the comment input visible.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setContentView(R.layout.foodie_college_detail_activity)
        setTranslucentTheme()
        BarUtils.setStatusBarLightMode(this, false)

        intent?.let {
            mId = it.getLongExtra("key_id", 0L)
        }

        // Inflated with no parent; it is shown only after addHeaderView runs in the detail
        // observer, so the header appears only once detail data arrives.
        mHeaderView = layoutInflater.inflate(R.layout.foodie_college_detail_header,null,false)

        orientationUtils = OrientationUtils(this, mHeaderView.findViewById<StandardGSYVideoPlayer>(R.id.videoPlayerView))
        // Kept off so turning the device does nothing before the video is ready; onPrepared turns
        // it on.
        orientationUtils.isEnable = false

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        // Pull-to-refresh is disabled, so the list pages only through load-more, which asks for
        // the next comments.
        smartRefreshLayout.setEnableRefresh(false)
        smartRefreshLayout.setOnLoadMoreListener(object :OnLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mViewModel.loadMoreComment(mId.toString())
            }
        })

        mViewModel.detailData.observe(this, Observer<Foodie?> {
            it?.let {data->
                mHeaderView.findViewById<TextView>(R.id.titleView).text = data.desc
                mHeaderView.findViewById<TextView>(R.id.timeView).text = data.time
                mHeaderView.findViewById<TextView>(R.id.viewCountView).text = data.look_number
                // Posts the id and view count on the default EventBus so subscribers elsewhere can
                // show the new number.
                EventBus.getDefault().post(FoodieCollegeDetailLookNumberEvent(data.id,data.look_number))

                // The thumbnail starts with a placeholder drawable, then Glide loads from the
                // video URL into it.
                val imageView = ImageView(this)
                imageView.scaleType = ImageView.ScaleType.FIT_XY
                imageView.setImageResource(R.drawable.ic_circle_playing_black_big)
                GlideUtils.display(mRequests,data.video_url,imageView)

                // The lock listener below turns orientation following off while the player is
                // locked and back on when it is unlocked.
                GSYVideoOptionBuilder()
                    .setThumbImageView(imageView)
                    .setIsTouchWiget(true)
                    .setRotateViewAuto(false)
                    .setLockLand(false)
                    .setAutoFullWithSize(true)
                    .setShowFullAnimation(false)
                    .setNeedLockFull(false)
                    .setUrl(data.video_url)
                    .setCacheWithPlay(true)
                    .setThumbPlay(false)
                    .setVideoAllCallBack(object : GSYSampleCallBack() {
                        // Playback has begun, so the header's own start overlay is hidden.
                        override fun onStartPrepared(url: String?, vararg objects: Any?) {
                            super.onStartPrepared(url, *objects)
                            mHeaderView.findViewById<ImageView>(R.id.startView).visibility = View.GONE
                        }

                        // Orientation handling and the isPlay flag turn on only once the video is
                        // prepared.
                        override fun onPrepared(url: String?, vararg objects: Any?) {
                            super.onPrepared(url, *objects)
                            orientationUtils.isEnable = true
                            isPlay = true
                        }

                        override fun onQuitFullscreen(url: String?, vararg objects: Any) {
                            super.onQuitFullscreen(url, *objects)
                            Debuger.printfError("***** onQuitFullscreen **** " + objects[0])
                            Debuger.printfError("***** onQuitFullscreen **** " + objects[1])
                            // Returns the screen to portrait after leaving fullscreen.
                            orientationUtils.backToProtVideo()
                        }
                    }).setLockClickListener { view, lock -> orientationUtils.isEnable = !lock }.build(mHeaderView.findViewById<StandardGSYVideoPlayer>(
                        R.id.videoPlayerView
                    ))

                // The player's own back/start buttons are hidden; the header's startView starts playback instead
                mHeaderView.findViewById<StandardGSYVideoPlayer>(R.id.videoPlayerView).backButton.visibility = View.GONE
                mHeaderView.findViewById<StandardGSYVideoPlayer>(R.id.videoPlayerView).startButton.visibility = View.GONE
                mHeaderView.findViewById<ImageView>(R.id.startView).setOnClickListener {
                    // Forwards the overlay tap to the hidden built-in start button, so the player
                    // still runs its own start logic.
                    mHeaderView.findViewById<StandardGSYVideoPlayer>(R.id.videoPlayerView).startButton.performClick()
                }
                mHeaderView.findViewById<StandardGSYVideoPlayer>(R.id.videoPlayerView).fullscreenButton.setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(v: View) {
                        // Rotates first, then opens the player in a full window.
                        orientationUtils.resolveByClick()

                        mHeaderView.findViewById<StandardGSYVideoPlayer>(R.id.videoPlayerView).startWindowFullscreen(this@FoodieCollegeDetailActivity, true, true)
                    }
                })


                // Adding the header here keeps it out of the list until the detail data exists.
                mAdapter.addHeaderView(mHeaderView)
            }
        })

        mViewModel.refreshCommentData.observe(this, object :Observer<List<Comment>>{
            override fun onChanged(it: List<Comment>?) {
                mAdapter.setNewData(it)

                // The count is the number of rows loaded, not a server total: with 10 comments
                // loaded the label reads "（共10条）". The adapter's data excludes the header.
                mHeaderView.commentCountView.text = "（共${mAdapter.data.size}条）"
            }
        })
        mViewModel.loadMoreCommentData.observe(this, object : Observer<List<Comment>?> {
            override fun onChanged(it: List<Comment>?) {
                it?.let {
                    mAdapter.addData(it)
                }

                // Called even when the result is null, so the load-more spinner always stops.
                smartRefreshLayout.finishLoadMore()
                mHeaderView.commentCountView.text = "（共${mAdapter.data.size}条）"
            }
        })

        // Sent after the detail and comment observers are registered; the commentOkData observer
        // is added just after.
        mViewModel.getData(mId.toString())
        mViewModel.commentOkData.observe(this, object : Observer<List<Comment>?> {
            override fun onChanged(t: List<Comment>?) {
                t?.let {
                    // A new comment is inserted at data index 0, so it appears first, directly
                    // under the header.
                    mAdapter.addData(0,it)
                    mHeaderView.commentCountView.text = "（共${mAdapter.data.size}条）"
                }
            }
        })

        commentContainerView.findViewById<EditText>(R.id.editTextView).filters = arrayOf(TrimInputFilter())

        commentContainerView.findViewById<Chip>(R.id.sendView).setOnClickListener {
            // Without a login the comment is not sent; a message is shown and the login screen
            // opens.
            if (CommonUtils.isLogin()) {
                mViewModel.comment(mId.toString(),commentContainerView.findViewById<EditText>(R.id.editTextView).text.toString())
            } else {
                mViewModel.showMessage.value = "请先登录"
                startActivity(Intent(this, UserLoginActivity::class.java))
            }
        }
    }

    override fun onBackPressed() {
        // Portrait is restored first; if the player was in a full window, backFromWindowFull
        // closes it and consumes the back press.
        orientationUtils.backToProtVideo()
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        // currentPlayer is used so the pause reaches whichever player instance is active,
        // including a full-window one.
        mHeaderView.findViewById<StandardGSYVideoPlayer>(R.id.videoPlayerView).currentPlayer.onVideoPause()
        super.onPause()
        isPause = true
    }

    override fun onResume() {
        mHeaderView.findViewById<StandardGSYVideoPlayer>(R.id.videoPlayerView).currentPlayer.onVideoResume(false)
        super.onResume()
        isPause = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released only if the video was prepared; orientation listeners are released in every
        // case.
        if (isPlay) {
            mHeaderView.findViewById<StandardGSYVideoPlayer>(R.id.videoPlayerView).currentPlayer.release()
        }
        orientationUtils?.let { orientationUtils.releaseListener() }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only a prepared, unpaused video gets the new configuration, letting the player switch to
        // or from fullscreen on rotation.
        if (isPlay && !isPause) {
            mHeaderView.findViewById<StandardGSYVideoPlayer>(R.id.videoPlayerView).onConfigurationChanged(this, newConfig, orientationUtils, true, true)
        }
    }
}
