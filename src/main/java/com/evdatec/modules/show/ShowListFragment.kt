/*
 * Shows a two-column staggered feed of user show posts, with an optional advert banner as the list
 * header, pull-to-refresh, load-more, and navigation to the search, publish and detail screens.
 * onActivityCreated wires the toolbar, layout manager, item spacing and adapter, then subscribes
 * to the LiveData of ShowListViewModel. Only after that does it request the first page. Refresh
 * results replace the adapter contents, load-more results are appended, and each advert emission
 * builds a banner header. Returning from the publish or detail screens with their result codes
 * triggers a full refetch through the same getData call that pull-to-refresh uses.
 */
package com.evdatec.modules.show

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdatec.R
import com.evdatec.REQUEST_CODE_SHOW_ADD
import com.evdatec.REQUEST_CODE_SHOW_DETAIL
import com.evdatec.RESULT_CODE_SHOW_ADD
import com.evdatec.RESULT_CODE_SHOW_DETAIL
import com.evdatec.base.BaseFragment
import com.evdatec.data.bean.Advert
import com.evdatec.data.bean.Show
import com.evdatec.ext.setupActionBar
import com.evdatec.modules.commodity.detail.FoodDetailActivity
import com.evdatec.modules.main.MainActivity
import com.evdatec.modules.main.home.HomeVideoPlayActivity
import com.evdatec.modules.search.SearchDetailActivity
import com.evdatec.modules.search.ShowSearchActivity
import com.evdatec.modules.show.detail.ShowImageDetailActivity
import com.evdatec.modules.show.detail.ShowVideoDetailActivity
import com.evdatec.modules.show.publish.ShowPublishActivity
import com.evdatec.utils.CommonUtils
import com.evdatec.utils.GlideUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.youth.banner.Banner
import com.youth.banner.Transformer
import com.youth.banner.loader.ImageLoader

class ShowListFragment : BaseFragment() {

    private lateinit var mViewModel: ShowListViewModel
    /**
     * Adapter layout position of the last tapped item, and -1 until any item is tapped; because
     * the banner header counts as a row, the first post is at position 1 whenever a banner is
     * shown.
     */
    private var mSelectedShowDetailPosition = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return layoutInflater.inflate(R.layout.main_show_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mViewModel = ViewModelProviders.of(this).get(ShowListViewModel::class.java)

        // Toolbar setup and the link to the main ViewModel happen only inside MainActivity;
        // elsewhere mainViewModel stays unset, so the banner's showMessage posts below become
        // silent no-ops through the safe calls.
        if (mActivity is MainActivity) {
            mActivity.setupActionBar(requireView().findViewById<Toolbar>(R.id.toolbar)) {

                val view = requireView().findViewById<ImageView>(R.id.toolbarLeft)
                view.setOnClickListener {
                    startActivity(Intent(mActivity, ShowSearchActivity::class.java))
                }

            }
            // Gives this ViewModel access to the host's ViewModel, which the banner click handler
            // uses to show messages.
            mViewModel.mainViewModel = (mActivity as MainActivity).mViewModel
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(object :
            RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // super clears outRect, so any side not set below ends up with zero offset.
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)
                // Header rows (the banner) get dp_10 on both sides and no top gap. Post rows use
                // the parity of the adapter position, not the actual span index: with one header,
                // position 1 gets left dp_10 and right dp_5, and position 2 gets dp_5 and dp_10,
                // so outer edges get 10 and the middle gap totals 10.
                if (position < mAdapter.headerLayoutCount) {

                    outRect.left = resources.getDimensionPixelSize(R.dimen.dp_10)
                    outRect.right = resources.getDimensionPixelSize(R.dimen.dp_10)

                } else {
                    if (position % 2 == 0) {
                        outRect.left = resources.getDimensionPixelSize(R.dimen.dp_5)
                        outRect.right = resources.getDimensionPixelSize(R.dimen.dp_10)
                    } else {
                        outRect.left = resources.getDimensionPixelSize(R.dimen.dp_10)
                        outRect.right = resources.getDimensionPixelSize(R.dimen.dp_5)
                    }
                    outRect.top = resources.getDimensionPixelSize(R.dimen.dp_10)
                }

            }
        })

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

        // The publish launch is handed to CommonUtils.requestUser as a callback, and its outcome
        // is handled in onActivityResult by result code.
        requireView().findViewById<TextView>(R.id.toolbarRight).setOnClickListener {
            // 跳转到发布晒图界面
            CommonUtils.requestUser(mActivity) {
                startActivityForResult(
                    Intent(mActivity, ShowPublishActivity::class.java),
                    REQUEST_CODE_SHOW_ADD
                )
            }
        }

        // Observers use the fragment as lifecycle owner. A refresh replaces the whole list and
        // then stops the pull-down indicator.
        mViewModel.refreshShowData.observe(this, Observer {
            mAdapter.setNewData(it)
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
        })
        // A null page still calls finishLoadMore, so the footer indicator stops even when nothing
        // was appended.
        mViewModel.loadMoreShowData.observe(this, Observer {
            if (it != null) {
                mAdapter.addData(it)
            }
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                .finishLoadMore()
        })
        // Each non-null emission inflates a fresh banner layout and installs it through
        // setHeaderView; a null list leaves any existing header as it is.
        mViewModel.advertData.observe(this, Observer {

            if (it == null) {
                return@Observer
            }

            val layoutView = layoutInflater.inflate(R.layout.layout_banner_show, null, false)
            val banner: Banner = layoutView.findViewById(R.id.banner)
            val startPlayView = layoutView.findViewById<View>(R.id.startPlayIconView)

            banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {

                override fun onPageScrolled(
                    p0: Int,
                    p1: Float,
                    p2: Int
                ) {
                }

                // The play icon is visible only while the current page's advert has a non-blank
                // content_video.
                override fun onPageSelected(position: Int) {
                    val advert = it[position]
                    if (advert?.content_video.isNullOrBlank()) {
                        startPlayView.visibility = View.GONE
                    } else {
                        startPlayView.visibility = View.VISIBLE
                    }
                }

                override fun onPageScrollStateChanged(p0: Int) {
                }

            })

            // The chain sets the loader, the advert list, the slide animation and a 4000 ms
            // auto-advance delay, then calls start. The click listener is attached to the Banner
            // returned by start.
            banner.setBannerStyle(1)
                .setImageLoader(object : ImageLoader() {
                    override fun displayImage(
                        context: Context,
                        path: Any?,
                        imageView: ImageView?
                    ) {
                        // path is each element given to setImages, so it is expected to be an
                        // Advert; anything else, or a null imageView, loads nothing.
                        if (path is Advert) {
                            if (imageView != null) {
                                GlideUtils.display(mRequests, path.content_image, imageView)
                            }
                        }
                    }

                    // Each page is a RoundedImageView stretched with FIT_XY, with dp_7 resolved to
                    // pixels as its corner radius.
                    override fun createImageView(context: Context): ImageView {
                        return RoundedImageView(mActivity).apply {
                            scaleType = ImageView.ScaleType.FIT_XY
                            cornerRadius = this@ShowListFragment.resources.getDimension(R.dimen.dp_7)
                        }
                    }

                })
                .setImages(it)
                .setBannerAnimation(Transformer.ZoomOutSlide)
                .setDelayTime(4000)
                .setIndicatorGravity(6)
                .start()
                .setOnBannerListener { position ->
                    // 有视频则播放视频，否则按跳转地址打开网页或商品详情
                    try {
                        // Click routing: a non-blank video opens the video player with the
                        // thumbnail, and otherwise content_url decides the target. Any exception
                        // in this block, such as a null advert hitting the !! below or a
                        // non-numeric id, is caught and reported as a message.
                        val video = it[position]?.content_video
                        // Logs the video value at error level, including when it is null.
                        LogUtils.e(video)
                        val jumpContent = it[position]?.content_url
                        if (!video.isNullOrBlank()) {

                            startActivity(
                                Intent(
                                    mActivity,
                                    HomeVideoPlayActivity::class.java
                                ).putExtra(
                                    "thumbnail",
                                    it[position]!!.content_image
                                ).putExtra("video", video)
                            )

                        } else {
                            if (!jumpContent.isNullOrBlank()) {

                                // indexOf == 0 means the address starts with "http", which also
                                // covers "https"; these open through the action-view intent from
                                // CommonUtils.
                                if (jumpContent.indexOf("http") == 0) {
                                    startActivity(CommonUtils.getActionViewIntent(jumpContent))
                                } else {
                                    // Any other address is treated as a product id. For example,
                                    // "12345" becomes 12345L and opens FoodDetailActivity under
                                    // "key_content", while "abc" throws NumberFormatException and
                                    // ends in the catch below.
                                    val productId: Long = jumpContent.toLong()
                                    startActivity(
                                        Intent(
                                            mActivity,
                                            FoodDetailActivity::class.java
                                        ).putExtra(
                                            "key_content",
                                            productId
                                        )
                                    )
                                }

                            } else {
                                // Reached when the advert has neither a video nor an address.
                                mViewModel.mainViewModel?.showMessage?.postValue("没有设置跳转地址")
                            }
                        }
                    } catch (e: Exception) {
                        // Shown for every failure in the block, whether it comes from a bad id or
                        // from a null advert.
                        mViewModel.mainViewModel?.showMessage?.postValue("请设置正确的跳转地址")
                        e.printStackTrace()
                    }
                }

            mAdapter.setHeaderView(layoutView)

        })

        // Pull-down calls getData and pull-up calls loadMoreShowData. Neither touches the adapter
        // directly, because results come back through the observers above.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshLoadMoreListener(
            object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    mViewModel.loadMoreShowData()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    mViewModel.getData()
                }

            })
        // The first load is requested after every observer is registered.
        mViewModel.getData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Branches on resultCode, not requestCode, so the avatar screen, which is launched under
        // REQUEST_CODE_SHOW_DETAIL, also triggers a refetch if it returns RESULT_CODE_SHOW_DETAIL.
        // Any other result, including a cancel, changes nothing.
        when (resultCode) {
            RESULT_CODE_SHOW_DETAIL -> {
                mViewModel.getData()
            }
            RESULT_CODE_SHOW_ADD -> {
                mViewModel.getData()
            }
        }
    }

    /**
     * Kotlin runs property initializers during construction, so the adapter already exists when
     * onActivityCreated uses it, even though it is declared below.
     */
    private val mAdapter = object :
        BaseQuickAdapter<Show, BaseViewHolder>(R.layout.main_show_item) {

        // A null holder or item skips binding altogether.
        override fun convert(helper: BaseViewHolder?, item: Show?) {

            helper?.let { holder ->
                item?.let { show ->

                    val contentTv = holder.getView<TextView>(R.id.titleView)
                    contentTv.text = show.content

                    val nameTv = holder.getView<TextView>(R.id.userNameView)
                    nameTv.text = show.nickname

                    val likeCountTv = holder.getView<TextView>(R.id.praiseCountView)
                    // A null fabulous_number yields null text, which leaves the count view empty.
                    likeCountTv.text = show.fabulous_number?.toString()

                    val avatarView = holder.getView<ImageView>(R.id.avatarView)
                    val contentImg = holder.getView<ImageView>(R.id.imageView)

                    // look_type 2 loads the first content_url as an image, and 3 loads a video
                    // cover from it. A null url list falls back to "", and other types load
                    // nothing into contentImg.
                    when (show.look_type) {
                        2 -> {
                            GlideUtils.display(mRequests, show.content_url?.get(0) ?: "", contentImg)
                        }
                        3 -> {
                            // The cover load is skipped while the fragment has no activity.
                            activity?.let { GlideUtils.displayVideoCover(mRequests, it, show.content_url?.get(0) ?: "", contentImg) }
                        }
                    }

                    GlideUtils.displayAvatar(mRequests, show.avatar, avatarView)

                    // The flag is set in both branches because recycled holders keep whatever
                    // visibility the previous item left.
                    if (show.isVideoType) {
                        holder.getView<View>(R.id.videoFlagView).visibility = View.VISIBLE
                    } else {
                        holder.getView<View>(R.id.videoFlagView).visibility = View.GONE
                    }

                    // Opens the poster's page with their account and nickname, under
                    // REQUEST_CODE_SHOW_DETAIL.
                    avatarView.setOnClickListener {
                        startActivityForResult(
                            Intent(activity, SearchDetailActivity::class.java)
                                .putExtra("key_name", show.account)
                                .putExtra("title", show.nickname),
                            REQUEST_CODE_SHOW_DETAIL
                        )
                    }

                    // Listeners are reassigned on every bind, so each one captures the show
                    // currently bound to this holder. The tap records the position, then picks the
                    // video or image detail screen from isVideoType and passes the post id as
                    // "key_id".
                    holder.itemView.setOnClickListener {
                        mSelectedShowDetailPosition = holder.layoutPosition
                        if (show.isVideoType) {
                            startActivityForResult(
                                Intent(mActivity, ShowVideoDetailActivity::class.java)
                                    .putExtra("key_id", show.id),
                                REQUEST_CODE_SHOW_DETAIL
                            )
                        } else {
                            startActivityForResult(
                                Intent(mActivity, ShowImageDetailActivity::class.java)
                                    .putExtra("key_id", show.id),
                                REQUEST_CODE_SHOW_DETAIL
                            )
                        }
                    }

                }
            }



        }

    }

}
