/*
 * Shows a pull-to-refresh, paged feed of Yuzhi posts, with an advert banner as the list header,
 * and lets the user open, share or add posts. onCreate wires the list to the view model: refresh
 * calls getData, load-more calls loadMore, and three LiveData streams answer them (advertData
 * builds the banner header, listData replaces the rows, listMoreData appends a page). EventBus
 * view-count and comment-count events for a post id patch the matching rows in place. Registration
 * happens in onCreate and is undone in onDestroy. Sharing hands a web link and a thumbnail bitmap
 * to WxShareUtils.shareWeb.
 */
package com.evdatec.modules.youAndMe

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdatec.R
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.data.bean.Advert
import com.evdatec.data.bean.Yuzhi
import com.evdatec.data.bean.YuzhiInfo
import com.evdatec.dialog.ShareDialog
import com.evdatec.ext.setupActionBar
import com.evdatec.modules.commodity.detail.FoodDetailActivity
import com.evdatec.modules.main.home.HomeVideoPlayActivity
import com.evdatec.modules.user.login.UserLoginActivity
import com.evdatec.modules.youAndMe.detail.YouAndMeDetailActivity
import com.evdatec.modules.youAndMe.edit.YouAndMeEditActivity
import com.evdatec.utils.CommonUtils
import com.evdatec.utils.GlideUtils
import com.evdatec.utils.TimeUtil
import com.evdatec.utils.WxShareUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.youth.banner.Banner
import com.youth.banner.Transformer
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader
import java.text.SimpleDateFormat
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class YouAndMeActivity : BaseViewModelActivity<YouAndMeViewModel>(YouAndMeViewModel::class.java) {

    /**
     * Binds one Yuzhi per row: header fields, an optional three-column image grid, a share button
     * and a row tap that opens the detail screen.
     */
    private val mAdapter = object :
        BaseQuickAdapter<Yuzhi, BaseViewHolder>(R.layout.commodity_you_and_me_item) {
        override fun convert(helper: BaseViewHolder?, item: Yuzhi?) {
            // The time is parsed before the null checks, so item.time is expected in the
            // "yyyy-MM-dd HH:mm:ss" pattern. The parsed Date is then formatted for display by
            // TimeUtil.getTimeFormatText.
            val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item?.time)
            if (helper != null) {
                if (item != null) {

                    helper.setText(R.id.nickname, item.nickname)
                    helper.setText(R.id.time, TimeUtil.getTimeFormatText(date))
                    helper.setText(R.id.title, item.title)
                    helper.setText(R.id.view_count, item.look_number)
                    // comment_number is converted to text here, while look_number is passed to
                    // setText as it is.
                    helper.setText(R.id.comment_count, item.comment_number?.toString())
                    GlideUtils.displayAvatar(mRequests, item.avatar, helper.getView<ImageView>(R.id.avatarView))

                    val imageRecyclerView = helper.getView<RecyclerView>(R.id.imageRecyclerView)
                    val content = helper.getView<TextView>(R.id.content)
                    // Only content entries whose img is non-blank become grid cells. For example,
                    // four entries with two blank images give two cells.
                    val images = item.content?.filter { n -> !n?.img.isNullOrBlank() }

                    // When no entry has an image, both the grid and the content view are hidden
                    // for this row.
                    if (images.isNullOrEmpty()) {
                        imageRecyclerView.visibility = View.GONE
                        content.visibility = View.GONE
                    } else {
                        imageRecyclerView.visibility = View.VISIBLE

                        // A new GridLayoutManager and image adapter are created on every bind. A
                        // recycled row therefore drops whatever grid it showed before.
                        imageRecyclerView.layoutManager = GridLayoutManager(this.mContext, 3)
                        val imageAdapter = object :
                            BaseQuickAdapter<YuzhiInfo, BaseViewHolder>(
                                R.layout.you_and_me_image_item,
                                images
                            ) {
                            override fun convert(imageHelper: BaseViewHolder?, image: YuzhiInfo?) {
                                if (imageHelper != null && image != null) {

                                    // Each cell loads its image through
                                    // GlideUtils.loadCircleImage, with ic_default_avatar and a
                                    // value of 4f.
                                    GlideUtils.loadCircleImage(
                                        this@YouAndMeActivity, image.img,
                                        imageHelper.getView(R.id.imageView),
                                        R.drawable.ic_default_avatar, 4f
                                    )
                                    // Tapping any image opens the same detail screen as tapping
                                    // the row, passing the post id with request code 0x01.
                                    imageHelper.itemView.setOnClickListener {
                                        startActivityForResult(
                                            Intent(
                                                this@YouAndMeActivity,
                                                YouAndMeDetailActivity::class.java
                                            ).putExtra("id", item.id), 0x01
                                        )
                                    }
                                }
                            }
                        }



                        imageRecyclerView.adapter = imageAdapter
                        // The image list is handed to the adapter again after construction, so the
                        // grid shows exactly the filtered images.
                        imageAdapter.setNewData(images)


                    }


                    val share = helper.getView<View>(R.id.share)

                    // Each tap builds a fresh ShareDialog. Its callback passes the chosen type and
                    // this row's item to share, then dismisses the dialog.
                    share.setOnClickListener {
                        val dialog = ShareDialog(this@YouAndMeActivity)
                        dialog.setCanceledOnTouchOutside(true)
                        dialog.setCallbackListener(object : ShareDialog.Callback {
                            override fun callback(type: Int) {
                                share(type, item)
                                dialog.dismiss()
                            }
                        })
                        dialog.show()
                    }
                    helper.itemView.setOnClickListener {
                        startActivityForResult(
                            Intent(
                                this@YouAndMeActivity,
                                YouAndMeDetailActivity::class.java
                            ).putExtra("id", item.id), 0x01
                        )
                    }
                }
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.you_and_me_activity)
        setupActionBar(findViewById<Toolbar>(R.id.toolbar)) {}
        // Registration lets the @Subscribe count handlers below receive events. It is balanced by
        // unregister in onDestroy.
        EventBus.getDefault().register(this)

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<TextView>(R.id.toolbarRight).setOnClickListener {

            // A signed-out user gets a login prompt through showMessage and is sent to
            // UserLoginActivity instead of the editor.
            if (CommonUtils.isLogin()) {
                startActivity(Intent(this, YouAndMeEditActivity::class.java))
            } else {
                mViewModel.showMessage.value = "请先登录"
                startActivity(Intent(this, UserLoginActivity::class.java))
            }
        }

        // Pull-down reloads the first page through getData, and pull-up fetches the next page
        // through loadMore. Their results arrive in listData and listMoreData respectively.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    mViewModel.loadMore()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    mViewModel.getData()
                }
            })

        // autoRefresh fires onRefresh, so the first load goes through the same listener as a
        // manual pull.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()

        // Each non-null advert list inflates a fresh header with its own banner and replaces the
        // adapter's header view.
        mViewModel.advertData.observe(this, Observer { list ->

            if (list != null) {
                val header =
                    layoutInflater.inflate(R.layout.layout_banner_top17, null, false)


                val banner =
                    header.findViewById<Banner>(R.id.banner)

                val mainVideo = header.findViewById<View>(R.id.mainVideo)

                // Only page selection matters here: it shows the mainVideo view when the selected
                // advert has a content_video, and hides it otherwise.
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
                        // The banner's position indexes directly into the same advert list that
                        // was passed to setImages.
                        val item = list[position]
                        if (!item.content_video.isNullOrBlank()) {
                            mainVideo.visibility = View.VISIBLE
                        } else {
                            mainVideo.visibility = View.GONE
                        }
                    }

                })

                // The Advert objects themselves are the banner images, so the loader receives each
                // Advert as path.
                banner.setBannerStyle(1)//设置显示器样式
                    .setImageLoader(object : ImageLoader() {
                        override fun displayImage(
                            context: Context?,
                            path: Any?,
                            imageView: ImageView?
                        ) {
                            if (imageView != null) {
                                // Paths that are not Advert instances are left undrawn.
                                if (path is Advert) {
                                    GlideUtils.display(
                                        mRequests,
                                        path.content_image,
                                        imageView
                                    )
                                }
                            }
                        }

                        // Every banner page uses a RoundedImageView with dp_7 corners, stretched
                        // with FIT_XY.
                        override fun createImageView(context: Context?): ImageView {
                            val cornerImageView =
                                RoundedImageView(this@YouAndMeActivity)
                            cornerImageView.scaleType = ImageView.ScaleType.FIT_XY
                            cornerImageView.cornerRadius = resources.getDimension(R.dimen.dp_7)
                            return cornerImageView

                        }
                    }).setImages(list).setBannerAnimation(Transformer.ZoomOutSlide)
                    .setDelayTime(4000).setIndicatorGravity(6)
                    .setOnBannerListener(object : OnBannerListener {
                        // A click is handled in order of precedence: a video opens
                        // HomeVideoPlayActivity; otherwise content_url is used; if neither is set,
                        // a message is shown.
                        override fun OnBannerClick(position: Int) {
                            try {
                                val video = list[position].content_video
                                val jumpContent = list[position].content_url
                                if (!video.isNullOrBlank()) {
                                    startActivity(
                                        Intent(this@YouAndMeActivity, HomeVideoPlayActivity::class.java)
                                            .putExtra("thumbnail", list[position].content_image)
                                            .putExtra("video", video)
                                    )
                                } else if (!jumpContent.isNullOrBlank()) {
                                    // A URL starting with "http", which includes "https", opens
                                    // through an ACTION_VIEW intent from CommonUtils. Any other
                                    // value is treated as a numeric id.
                                    if (jumpContent.indexOf("http") == 0) {
                                        startActivity(CommonUtils.getActionViewIntent(jumpContent))
                                    } else {
                                        // For example, "123" becomes 123L and opens
                                        // FoodDetailActivity under "key_content". A value such as
                                        // "abc" throws NumberFormatException and lands in the
                                        // catch below.
                                        val id = jumpContent.toLong()
                                        startActivity(
                                            Intent(
                                                this@YouAndMeActivity,
                                                FoodDetailActivity::class.java
                                            ).putExtra("key_content", id)
                                        )
                                    }
                                } else {
                                    mViewModel.showMessage.postValue("没有设置跳转地址")
                                }

                            } catch (e: Exception) {
                                // Any failure in this click, including a bad id or a position
                                // outside the list, shows a message and prints the stack trace
                                // instead of crashing.
                                mViewModel.showMessage.postValue("请设置正确的跳转地址")
                                e.printStackTrace()
                            }

                        }
                    })

                    .start()

                // Replaces any earlier banner header, so refreshed adverts never stack up more
                // than one header.
                mAdapter.setHeaderView(header)
            }
        })

        // A fresh first page replaces all rows and stops the pull-to-refresh animation.
        mViewModel.listData.observe(this, Observer { l ->
            mAdapter.setNewData(l)
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
        })
        // A null emission (a failed page) only finishes the load-more animation. An empty list
        // means there are no further pages, so the "no more" footer is added after the empty append.
        mViewModel.listMoreData.observe(this, Observer { t ->
            if (t != null) {
                mAdapter.addData(t)
            }
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            if (t != null && t.isEmpty()) {
                mAdapter.setFooterView(layoutInflater.inflate(R.layout.layout_footer_nomore, null, false))
            }
        })


    }

    /**
     * When an Intent is delivered to this existing instance, the first page is fetched again.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        mViewModel.getData()

    }


    /**
     * Shares a post as a web link. sceneFlag is 0 for ShareDialog.TYPE_WX and 1 for any other
     * type.
     */
    fun share(type: Int, data: Yuzhi) {
        val sceneFlag: Int = if (type == ShareDialog.TYPE_WX) {
            0
        } else {
            1
        }
        val title = data.title
        val description =
            "#" + data.nickname + "#发布了一条之于你我，邀请你来看"
        val url = "https://a.app.qq.com/o/simple.jsp?pkgname=com.evdatec&fromcase=40002"


        // The thumbnail comes from the first content entry with a non-blank img, the same rule the
        // row's image grid uses.
        val firstImage = data.content?.firstOrNull { n -> !n?.img.isNullOrBlank() }

        // Without such an image, the launcher icon is decoded synchronously and the share goes out
        // at once.
        if (firstImage?.img.isNullOrBlank()) {
            val thumb = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
            WxShareUtils.shareWeb(
                this,
                "YOUR_WX_APP_ID",
                title,
                description,
                url,
                thumb,
                sceneFlag
            )

        } else {
            // Otherwise Glide loads the image asynchronously, and shareWeb runs only in
            // onResourceReady. Nothing is shared unless the bitmap arrives.
            Glide.with(this).asBitmap().load(firstImage?.img)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        bitmap: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {

                        WxShareUtils.shareWeb(
                            this@YouAndMeActivity,
                            "YOUR_WX_APP_ID",
                            title,
                            description,
                            url,
                            bitmap,
                            sceneFlag
                        )
                    }
                })


        }
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching an activity that is
        // being destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()

    }


    /**
     * Every row whose id matches gets the new view count. Its adapter position is shifted by
     * headerLayoutCount, because the banner header sits before the data rows: with one header,
     * data index 2 is position 3.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onYouAndMeViewCountEvent(event: YouAndMeViewCountEvent) {
        mAdapter.data.forEachIndexed { i, item ->
            if (item.id == event.id) {
                item.look_number = event.viewCount
                mAdapter.notifyItemChanged(i + mAdapter.headerLayoutCount)
            }
        }
    }

    /**
     * Same lookup as the view-count handler, but it writes comment_number for matching rows and
     * redraws them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onYouAndMeCommentCountEvent(event: YouAndMeCommentCountEvent) {

        mAdapter.data.forEachIndexed { i, item ->
            if (item.id == event.id) {
                item.comment_number = event.commentCount
                mAdapter.notifyItemChanged(i + mAdapter.headerLayoutCount)
            }
        }
    }

    /**
     * In a three-column grid, this decoration gives a dp_10 left inset to every cell outside the
     * first column. Positions 0, 3 and 6 get none; positions 1, 2, 4 and 5 get the inset.
     */
    private val itemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            if (parent.getChildLayoutPosition(view) % 3 != 0) {
                outRect.left = resources.getDimensionPixelSize(R.dimen.dp_10)
            }
        }
    }

    /**
     * Results from the detail screen (request code 0x01) are only passed to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
