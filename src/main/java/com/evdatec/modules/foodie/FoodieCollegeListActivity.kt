/*
 * Shows a refreshable, paged list of Foodie entries, each with an inline video player, under an
 * optional banner header built from adverts. The view model's LiveData streams drive the screen: a
 * refresh fills the banner and replaces the list, and a load-more appends rows or, on an empty
 * page, adds a "no more" footer. Scrolling hands visible positions to ScrollCalculatorHelper so it
 * can manage playback in a central band of the screen, unless the activity is in landscape.
 * GSYVideoManager is paused, resumed and released in step with the activity lifecycle. An EventBus
 * subscription, active from onCreate to onDestroy, patches one row's view count when a detail
 * screen reports it.
 */
package com.evdatec.modules.foodie

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdatec.R
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.data.bean.Advert
import com.evdatec.data.bean.Foodie
import com.evdatec.ext.setupActionBar
import com.evdatec.modules.commodity.detail.FoodDetailActivity
import com.evdatec.modules.foodie.detail.FoodieCollegeDetailActivity
import com.evdatec.modules.main.home.HomeVideoPlayActivity
import com.evdatec.utils.CommonUtils
import com.evdatec.utils.GlideUtils
import com.evdatec.utils.ScrollCalculatorHelper
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.youth.banner.Banner
import com.youth.banner.BannerConfig
import com.youth.banner.Transformer
import com.youth.banner.loader.ImageLoader

import kotlinx.android.synthetic.main.foodie_college_list_activity.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FoodieCollegeListActivity :
    BaseViewModelActivity<FoodieCollegeListViewModel>(FoodieCollegeListViewModel::class.java) {
    /**
     * Passed to every row's player as its play tag, so that the row's player is registered with
     * GSYVideoManager under this activity's name.
     */
    val TAG = FoodieCollegeListActivity::class.java.canonicalName

    /**
     * Created in onCreate after the screen height is known, and used only by the scroll listener.
     */
    private lateinit var scrollCalculatorHelper: ScrollCalculatorHelper

    /**
     * Binds each Foodie row to its text, a click that opens the detail screen with the entry's id,
     * and an embedded player built with that entry's video and cover image.
     */
    val mAdapter = object : BaseQuickAdapter<Foodie, BaseViewHolder>(R.layout.foodie_college_list_item) {

        // One builder serves every row: each bind overwrites all its settings and then builds them
        // into that row's player.
        private var gsyVideoOptionBuilder = GSYVideoOptionBuilder()

        override fun convert(helper: BaseViewHolder?, item: Foodie?) {
            if (helper != null && item != null) {
                helper.setText(R.id.titleView, item.desc)
                helper.setText(R.id.descView, item.info)
                helper.setText(R.id.viewCountView, item.look_number)
                helper.itemView.setOnClickListener {
                    startActivity(
                        Intent(this@FoodieCollegeListActivity, FoodieCollegeDetailActivity::class.java)
                            .putExtra("key_id", item.id)
                    )
                }
                // A fresh thumbnail view is made on each bind, so a recycled row never keeps the
                // previous entry's cover.
                val imageView = ImageView(mContext)
                imageView.scaleType = ImageView.ScaleType.FIT_XY
                GlideUtils.display(mRequests, item.coverImg, imageView)
                val playerView = helper.getView<StandardGSYVideoPlayer>(R.id.playerView)
                // The play position is the holder's layout position, which counts the banner
                // header. Together with the play tag, it is what identifies which row's player is
                // current.
                gsyVideoOptionBuilder.setIsTouchWiget(false)
                    .setThumbImageView(imageView)
                    .setUrl(item.video_url)
                    .setVideoTitle(item.desc)
                    .setCacheWithPlay(false)
                    .setRotateViewAuto(true)
                    .setLockLand(true)
                    .setPlayTag(TAG)
                    .setShowFullAnimation(true)//打开动画
                    .setNeedLockFull(true)
                    .setPlayPosition(helper.layoutPosition)
                    .setVideoAllCallBack(object : GSYSampleCallBack() {
                        override fun onPrepared(url: String?, vararg objects: Any?) {
                            super.onPrepared(url, *objects)
                            playerView.isIfCurrentIsFullscreen
                        }

                        override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
                            super.onQuitFullscreen(url, *objects)
                        }

                        // In fullscreen the title is shown again. It is taken from the first
                        // callback argument, cast to String.
                        override fun onEnterFullscreen(url: String?, vararg objects: Any?) {
                            super.onEnterFullscreen(url, *objects)
                            playerView.currentPlayer.titleTextView.text = objects[0] as String
                        }
                    })
                    .build(playerView)
                // The list row hides the title and back button; only the fullscreen copy shows a
                // title.
                playerView.titleTextView.visibility = View.GONE
                playerView.backButton.visibility = View.GONE

                // The default fullscreen button is replaced so that fullscreen opens through
                // resolveFullBtn with this activity as context.
                playerView.fullscreenButton.setOnClickListener { resolveFullBtn(playerView) }
            }
        }
    }
    /**
     * True while in landscape; while it is set, scrolling does not update the play helper.
     */
    private var mFull: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.foodie_college_list_activity)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setupActionBar(toolbar) {
        }
        EventBus.getDefault().register(this)

        // The autoplay band is the screen's centre plus or minus 180dp. For example, with a 1920px
        // screen at density 3, 180dp is 540px, giving top 420 and bottom 1500.
        val top = CommonUtil.getScreenHeight(this) / 2 - CommonUtil.dip2px(this, 180f)
        val bottom = CommonUtil.getScreenHeight(this) / 2 + CommonUtil.dip2px(this, 180f)
        scrollCalculatorHelper = ScrollCalculatorHelper(R.id.playerView, top, bottom)

        val recyclerLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = recyclerLayoutManager
        // Adds a dp_17 gap above every child, including the banner header.
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.top = resources.getDimensionPixelSize(R.dimen.dp_17)
            }
        })
        recyclerView.adapter = mAdapter
        // Pull-down refreshes both data sets through the view model, and pull-up requests the next
        // page. Each observer below closes its matching spinner.
        smartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mViewModel.loadMoreFoodie()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                mViewModel.refreshData()
            }
        })
        mViewModel.refreshAdvertData.observe(this, Observer {
            // A null or empty advert list leaves the current header as it is, so no empty banner
            // is shown.
            if (it == null || it.isEmpty()) {
                return@Observer
            }
            val bannerLayout = layoutInflater.inflate(R.layout.layout_banner, null, false)
            val banner = bannerLayout.findViewById<Banner>(R.id.banner)
            val bannerPlayView = bannerLayout.findViewById<View>(R.id.bannerPlayView)
            // Only page selection matters here: the play overlay is shown only while the selected
            // advert has a non-blank video.
            banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    if (it[position]?.content_video.isNullOrBlank()) {
                        bannerPlayView.visibility = View.GONE
                    } else {
                        bannerPlayView.visibility = View.VISIBLE
                    }
                }

            })
            banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
                .setImageLoader(object : ImageLoader() {
                    override fun createImageView(context: Context): ImageView {
                        // Each banner page is a rounded image stretched to fill the banner.
                        val rivBanner = RoundedImageView(this@FoodieCollegeListActivity)
                        rivBanner.cornerRadius =
                            resources.getDimension(R.dimen.dp_7)
                        rivBanner.scaleType = ImageView.ScaleType.FIT_XY
                        return rivBanner
                    }

                    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
                        // Only Advert items get an image; any other item leaves its view blank.
                        if (path is Advert) {
                            if (imageView != null) {
                                GlideUtils.display(mRequests, path.content_image, imageView)
                            }
                        }
                    }
                })
                .setImages(it)
                .setBannerAnimation(Transformer.ZoomOutSlide)
                .setDelayTime(4000)
                .setIndicatorGravity(BannerConfig.CENTER)
                .setOnBannerListener { position ->
                    try {
                        // Tapping a banner picks a target in this order: video, then URL, then a
                        // message. A URL that starts with "http" opens through an action-view
                        // intent; anything else is read as a numeric content id.
                        val content_video = it[position]?.content_video
                        val content_url = it[position]?.content_url
                        if (!content_video.isNullOrBlank()) {
                            startActivity(
                                Intent(
                                    this@FoodieCollegeListActivity,
                                    HomeVideoPlayActivity::class.java
                                )
                                    .putExtra("thumbnail", it[position]?.content_image)
                                    .putExtra("video", content_video)
                            )
                        } else if (!content_url.isNullOrBlank()) {
                            if (content_url.indexOf("http") == 0) {
                                startActivity(CommonUtils.getActionViewIntent(content_url))
                            } else {
                                // A value such as "abc" throws NumberFormatException here, which
                                // is caught below and turned into an error message.
                                val content = content_url.toLong()
                                startActivity(
                                    Intent(
                                        this@FoodieCollegeListActivity,
                                        FoodDetailActivity::class.java
                                    )
                                        .putExtra("key_content", content)
                                )
                            }
                        } else {
                            mViewModel.showMessage.postValue("没有设置跳转地址")
                        }
                    } catch (e: Exception) {
                        mViewModel.showMessage.postValue("请设置正确的跳转地址")
                        e.printStackTrace()
                    }
                }
                .start()
            // The banner is installed as the adapter header, which shifts every data row's adapter
            // position by one.
            mAdapter.setHeaderView(bannerLayout)
        })
        mViewModel.refreshFoodieData.observe(this, Observer {
            // A refresh replaces the whole list before the spinner is closed.
            mAdapter.setNewData(it)
            smartRefreshLayout.finishRefresh()
        })
        mViewModel.loadMoreFoodieData.observe(this, Observer {
            // A null page only closes the load-more spinner, while an empty page also adds the "no
            // more" footer.
            if (it != null) {
                mAdapter.addData(it)
            }
            smartRefreshLayout.finishLoadMore()
            if (it != null && it.isEmpty()) {
                mAdapter.setFooterView(
                    layoutInflater.inflate(
                        R.layout.layout_footer_nomore,
                        null,
                        false
                    )
                )

            }
        })
        // The first load starts once the observers are attached, so the first results reach them.
        mViewModel.refreshData()

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            var firstVisibleItem: Int = 0
            var lastVisibleItem: Int = 0

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)


                // Every scroll-state change is forwarded, so the helper can react when scrolling
                // settles.
                scrollCalculatorHelper.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                firstVisibleItem = recyclerLayoutManager.findFirstVisibleItemPosition()
                lastVisibleItem = recyclerLayoutManager.findLastVisibleItemPosition()
                if (!mFull) {
                    // The last argument is last minus first. For rows 3 to 5 visible, it passes 2.
                    scrollCalculatorHelper.onScroll(
                        recyclerView,
                        firstVisibleItem,
                        lastVisibleItem,
                        lastVisibleItem - firstVisibleItem
                    )
                }
            }
        })
    }

    /**
     * Delivered on the main thread, because it touches the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFoodieCollegeDetailLookNumberEvent(event: FoodieCollegeDetailLookNumberEvent) {
        // Updates the first row whose id matches. Data indices exclude the header, so the header
        // count is added: with the banner present, data index 2 is adapter position 3.
        mAdapter.data?.let {
            for (i in it.withIndex()) {
                if (i.value.id == event.foodieCollegeId) {
                    i.value.look_number = event.lookNumber
                    mAdapter.notifyItemChanged(i.index + mAdapter.headerLayoutCount)
                    break
                }
            }
        }
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Tracks orientation only, so any landscape configuration counts as fullscreen for the
        // scroll check.
        mFull = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    override fun onBackPressed() {
        // If a fullscreen player window was open, back closes that window and the activity stays
        // open.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // The current video pauses and resumes along with the activity.
        GSYVideoManager.onPause()
    }

    override fun onResume() {
        super.onResume()
        GSYVideoManager.onResume()
    }

    override fun onDestroy() {
        // Unregisters first, so no event can reach an activity that is being destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        GSYVideoManager.releaseAllVideos()
    }

    fun resolveFullBtn(standardGSYVideoPlayer: StandardGSYVideoPlayer) {
        // Opens the given row's player in a fullscreen window over this activity. Both flags are
        // set to true.
        standardGSYVideoPlayer.startWindowFullscreen(this, true, true)
    }

}
