/*
 * Builds the home screen fragment: toolbar actions, a category grid, and floor rows that show
 * either an image or an inline video player. onActivityCreated wires everything in order. It sets
 * the toolbar, gets the view model, sets the auto-play band for ScrollCalculatorHelper, attaches
 * click listeners and LiveData observers, and finally asks the view model for data. Navigation
 * reaches the fragment as Event LiveData from HomeViewModel. Playback state lives in
 * GSYVideoManager, which the fragment pauses on onPause and releases on onDestroy.
 */
package com.evdatec.modules.main.home

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdatec.Event
import com.evdatec.R
import com.evdatec.REQUEST_CODE_LOGIN
import com.evdatec.VALUE_BOTTOM_POSITION_PINZHUAN
import com.evdatec.base.BaseFragment
import com.evdatec.data.bean.Category
import com.evdatec.data.bean.Vanilla
import com.evdatec.ext.setupActionBar
import com.evdatec.modules.commodity.detail.FoodDetailActivity
import com.evdatec.modules.main.MainActivity
import com.evdatec.modules.search.SearchActivity
import com.evdatec.modules.user.level.UserMineLevelActivity
import com.evdatec.modules.user.login.UserLoginActivity
import com.evdatec.utils.GlideUtils
import com.evdatec.utils.ScrollCalculatorHelper
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import java.io.Serializable

class HomeFragment : BaseFragment() {

    internal lateinit var mViewModel: HomeViewModel

    /**
     * Each category cell shows the category's local icon resource and c_name, and a tap is handed
     * to CategoryObserver.open together with this fragment.
     */
    internal val mCategoryAdapter = object : BaseQuickAdapter<Category, BaseViewHolder>(R.layout.item_home_category) {
        override fun convert(helper: BaseViewHolder?, item: Category?) {
            // A null holder or item leaves the recycled cell as it was.
            if (helper != null && item != null) {
                val imageView = helper.getView<ImageView>(R.id.imageView)
                imageView.setImageResource(item.imageResId())
                val textView = helper.getView<TextView>(R.id.textView)
                textView.text = item.c_name
                helper.itemView.setOnClickListener {
                    CategoryObserver.open(this@HomeFragment, item)
                }
            }
        }
    }

    /**
     * Each floor row opens FoodDetailActivity with the item's id under "key_content" when tapped,
     * and shows a video player instead of a picture whenever video_url is set.
     */
    internal val mFloorAdapter = object : BaseQuickAdapter<Vanilla, BaseViewHolder>(R.layout.home_floor_content_itme) {

        // A single builder is reused for every row and reconfigured on each bind before build
        // applies it to that row's player, so it keeps anything set on an earlier bind that is not
        // set again here.
        private var gsyVideoOptionBuilder = GSYVideoOptionBuilder()

        override fun convert(helper: BaseViewHolder?, item: Vanilla?) {
            if (helper != null && item != null) {
                helper.itemView.setOnClickListener {
                    startActivity(Intent(mActivity, FoodDetailActivity::class.java)
                            .putExtra("key_content", item.id as Serializable)
                    )
                }
                helper.setText(R.id.textView, item.name)
                helper.setText(R.id.textView_desc, item.desc)
                helper.setText(R.id.TextView_lookNumber, item.look_number)
                helper.setText(R.id.TextView_status_title, item.cname)

                // Only the exact string "1" shows the new-comer badge. Both branches set
                // visibility because recycled rows keep the previous item's state.
                if (item.advanceSale == "1") {
                    helper.setVisible(R.id.imageView_new_comer, true)
                } else {
                    helper.setVisible(R.id.imageView_new_comer, false)
                }

                val playerView = helper.getView<StandardGSYVideoPlayer>(R.id.playerView)
                val imageView = helper.getView<ImageView>(R.id.imageView)
                // A null or blank video_url takes the image branch; both branches set both views'
                // visibility for the same recycling reason.
                if (item.video_url.isNullOrBlank()) {
                    imageView.visibility = View.VISIBLE
                    playerView.visibility = View.GONE
                    // Only the first entry of image_url is displayed; a null list gives a null
                    // path.
                    GlideUtils.display(mRequests, item.image_url?.get(0), imageView)
                } else {
                    playerView.visibility = View.VISIBLE
                    imageView.visibility = View.GONE
                    // A new thumbnail view is created on every bind and filled with video_img.
                    val thumbImageView = ImageView(mContext)
                    thumbImageView.scaleType = ImageView.ScaleType.FIT_XY
                    GlideUtils.display(mRequests, item.video_img, thumbImageView)

                    // The play tag TAG and the row's layoutPosition are attached to the player so
                    // it can be matched to this fragment and row.
                    gsyVideoOptionBuilder
                            .setIsTouchWiget(false)
                            .setThumbImageView(thumbImageView)
                            .setUrl(item.video_url)
                            .setVideoTitle(item.name)
                            .setCacheWithPlay(false)
                            .setRotateViewAuto(true)
                            .setLockLand(true)
                            .setPlayTag(TAG)
                            .setShowFullAnimation(true)
                            .setNeedLockFull(true)
                            .setPlayPosition(helper.layoutPosition)
                            .setVideoAllCallBack(object : GSYSampleCallBack() {
                                override fun onPrepared(url: String?, vararg objects: Any?) {
                                    super.onPrepared(url, *objects)
                                    if (!playerView.isIfCurrentIsFullscreen) {
                                    }

                                }

                                override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
                                    super.onQuitFullscreen(url, *objects)
                                }

                                // On entering fullscreen, the first extra callback argument
                                // becomes the title of currentPlayer, the player now shown
                                // fullscreen.
                                override fun onEnterFullscreen(url: String?, vararg objects: Any?) {
                                    super.onEnterFullscreen(url, *objects)
                                    playerView.currentPlayer.titleTextView.text = objects[0] as String
                                }
                            })
                            .build(playerView)

                    // Inline the title and back button are hidden, and the fullscreen button goes
                    // through resolveFullBtn instead of its default handler.
                    playerView.titleTextView.visibility = View.GONE
                    playerView.backButton.visibility = View.GONE
                    playerView.fullscreenButton.setOnClickListener {
                        resolveFullBtn(playerView)
                    }
                }
            }
        }
    }

    /**
     * Starts false, and is only updated in onConfigurationChanged.
     */
    internal var mFull: Boolean = false

    /**
     * Assigned in onActivityCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var scrollCalculatorHelper: ScrollCalculatorHelper


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.main_home_fragment, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as MainActivity).setupActionBar(requireView().findViewById<Toolbar>(R.id.toolbar)) { }
        // The view model is created before any listener or observer below uses it.
        mViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        // mainViewModel is linked only when the host is a MainActivity.
        if (mActivity is MainActivity) {
            mViewModel.mainViewModel = (mActivity as MainActivity).mViewModel
        }

        // Auto-play region: 180dp above and below the screen centre
        val topLimit = CommonUtil.getScreenHeight(mActivity) / 2 - CommonUtil.dip2px(mActivity, 180f)
        // For example, on a 1920px-tall screen at density 3, 180dp is 540px, so topLimit is 960 −
        // 540 = 420 and bottomLimit is 960 + 540 = 1500.
        val bottomLimit = CommonUtil.getScreenHeight(mActivity) / 2 + CommonUtil.dip2px(mActivity, 180f)
        // The helper receives the player's view id, so it can find the player inside each row.
        scrollCalculatorHelper = ScrollCalculatorHelper(R.id.playerView, topLimit, bottomLimit)

        // Actionbar
        requireView().findViewById<ImageView>(R.id.toolbarRight).setOnClickListener {
            mViewModel.search()
        }
        requireView().findViewById<ImageView>(R.id.toolbarLeft).setOnClickListener {
            mViewModel.userMineInfoActivity()
        }
        // A navigation event opens its screen only when contentIfNotHandled is non-null.
        mViewModel.searchEvent.observe(this, Observer<Event<Unit>> {
            if (it.contentIfNotHandled != null) {
                startActivity(Intent(mActivity, SearchActivity::class.java))
            }
        })
        mViewModel.userMineInfoEvent.observe(this, Observer<Event<Unit>> {
            if (it.contentIfNotHandled != null) {
                startActivity(Intent(mActivity, UserMineLevelActivity::class.java))
            }
        })
        // Unlike the two observers above, this one is bound to viewLifecycleOwner instead of the
        // fragment. The login result returns under REQUEST_CODE_LOGIN, but onActivityResult only
        // passes it to super.
        mViewModel.userLoginEvent.observe(viewLifecycleOwner, Observer<Event<Unit>> {
            if (it.contentIfNotHandled != null) {
                startActivityForResult(Intent(mActivity, UserLoginActivity::class.java), REQUEST_CODE_LOGIN)
            }
        })

        // Each list observer comes from a factory that receives this fragment.
        mViewModel.bannerList.observe(this, BannerObserver.create(this))
        mViewModel.flipperList.observe(this, FlipperObserver.create(this))
        mViewModel.categoryList.observe(this, CategoryObserver.create(this))

        mViewModel.showList.observe(this, ShowObserver.create(this))

        // The "show all" container starts MainActivity with the bottom tab position as an extra.
        requireView().findViewById<ConstraintLayout>(R.id.showAllContainerView).setOnClickListener {
            startActivity(Intent(mActivity, MainActivity::class.java).putExtra("key_bottom_select_position", VALUE_BOTTOM_POSITION_PINZHUAN))
        }

        // Refresh data.
        mViewModel.getData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any orientation other than landscape sets mFull back to false.
        mFull = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Exposes GSYVideoManager's window-fullscreen exit for this fragment's activity.
     */
    fun backFromWindowFull() = GSYVideoManager.backFromWindowFull(mActivity)

    override fun onPause() {
        super.onPause()
        // Pauses the current video when the fragment pauses; onResume does nothing extra.
        GSYVideoManager.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases every video player once the fragment is destroyed.
        GSYVideoManager.releaseAllVideos()
    }

    /**
     * Opens the tapped row's player in window fullscreen over mActivity, with both flags passed as
     * true.
     */
    private fun resolveFullBtn(standardGSYVideoPlayer: StandardGSYVideoPlayer) {
        standardGSYVideoPlayer.startWindowFullscreen(mActivity, true, true)
    }

    companion object {
        /** The play tag of the floor rows' players. */
        const val TAG = "HomeFragment"
    }

}
