/*
 * Shows a category strip, an advert banner and a two-column goods grid, all fed by LiveData from
 * PinZhuanViewModel. onCreateView creates the view model and inflates the header, and
 * onActivityCreated wires the toolbar, lists, banner and observers before calling getData. A
 * category tap becomes an Event on selectedCategoryEvent, whose observer moves the highlight,
 * records the chosen ids and asks the view model for that category's adverts and goods. Results
 * come back through bannerData, commodityData and commodityLoadMoreData. Load-more requests reuse
 * mGoodCategoryId, which holds the last selected category.
 */
package com.evdatec.modules.main.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdatec.Event
import com.evdatec.R
import com.evdatec.base.BaseFragment
import com.evdatec.data.bean.Advert
import com.evdatec.data.bean.Category
import com.evdatec.data.bean.Good
import com.evdatec.ext.setupActionBar
import com.evdatec.modules.commodity.detail.FoodDetailActivity
import com.evdatec.modules.main.MainActivity
import com.evdatec.modules.main.home.HomeVideoPlayActivity
import com.evdatec.modules.search.SearchActivity
import com.evdatec.utils.CommonUtils
import com.evdatec.utils.GlideUtils
import com.evdatec.view.decoration.GridSpaceItemDecoration
import com.google.android.material.card.MaterialCardView
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import com.youth.banner.BannerConfig
import com.youth.banner.Transformer
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader

/**
 * 类描述：品专fragment
 *
 * @constructor 创建类的一个新实例。
 */

class PinZhuanFragment : BaseFragment() {
    /**
     * Assigned in onCreateView, so it must not be read before the view is created.
     */
    lateinit var mViewModel: PinZhuanViewModel
    /**
     * Inflated against the container without attaching, then added as the goods adapter's header,
     * so it scrolls with the grid.
     */
    lateinit var mHeaderView: View
    /**
     * GoodsAdapter is an inner class, so it is built with this fragment and uses its mRequests,
     * mActivity and startActivity.
     */
    private val mAdapter = GoodsAdapter(R.layout.main_pin_zhuan_item)
    /**
     * Both ids stay 0 until the selection observer runs, so a load-more before any selection
     * passes 0 to getGoods.
     */
    var mAdvertCategoryId: Long = 0
    var mGoodCategoryId: Long = 0
    /**
     * The selection observer derives this: an advert_id of 4 gives "0", and any other value,
     * including a null advert_id read as 0, gives "1".
     */
    var type: String = "1"//操作类型，0 精品专区 1 品专广告
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mViewModel = ViewModelProviders.of(this).get(PinZhuanViewModel::class.java)

        mHeaderView = inflater.inflate(R.layout.main_pin_zhuan_fragment_header, container, false)
        return inflater.inflate(R.layout.main_pin_zhuan_fragment, container, false)
    }

    /**
     * Every observer is registered before getData is called at the end, so the first results have
     * somewhere to land.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The toolbar search button and the shared mainViewModel are linked only when the host is
        // MainActivity.
        if (mActivity is MainActivity) {
            (mActivity as MainActivity).setupActionBar(requireView().findViewById<Toolbar>(R.id
                    .toolbar)) {
                requireView().findViewById<ImageView>(R.id.toolbarLeft).setOnClickListener {
                    startActivity(Intent(mActivity, SearchActivity::class.java))
                }
            }
            mViewModel.mainViewModel = (mActivity as MainActivity).mViewModel
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(mActivity, 2)
        var gridSpaceItemDecoration = GridSpaceItemDecoration(resources.getDimensionPixelSize(R.dimen.dp_8), true)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(gridSpaceItemDecoration.setNoShowSpace
        (1, 0))

        // The header is added before the adapter is attached, so it takes adapter position 0 and
        // the goods follow it.
        mAdapter.addHeaderView(mHeaderView)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

        // Each category emission builds a new four-column adapter over that exact list, and the
        // selection flags are stored on its items.
        mViewModel.categoryData.observe(viewLifecycleOwner, Observer<List<Category>> { list ->
            mHeaderView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(context, 4)

            val adapter = object : BaseQuickAdapter<Category, BaseViewHolder>(R.layout.main_pin_zhuan_fragment_header_category_item, list) {
                override fun convert(helper: BaseViewHolder?, item: Category?) {
                    if (helper == null) return
                    item?.let {
                        // The position is captured at bind time, and a tap only posts an Event, so
                        // all selection changes go through the one observer below.
                        val position = helper.layoutPosition
                        // The selected flag is the only thing that picks a white or a transparent
                        // card.
                        if (it.selected) {
                            helper.itemView.findViewById<MaterialCardView>(R.id.cardView).setCardBackgroundColor(ContextCompat.getColor(mActivity, R.color.white))
                        } else {
                            helper.itemView.findViewById<MaterialCardView>(R.id.cardView).setCardBackgroundColor(ContextCompat.getColor(mActivity, android.R.color.transparent))
                        }
                        helper.setText(R.id.categoryTextView, it.c_name)
                        // When imageResId returns null, the label gets no top drawable.
                        it.imageResId()?.let { helper.itemView.findViewById<TextView>(R.id.categoryTextView).setCompoundDrawablesRelativeWithIntrinsicBounds(0, it, 0, 0) }
                        helper.itemView.setOnClickListener { mViewModel.selectedCategoryEvent.value = Event(position) }
                    }
                }
            }
            mHeaderView.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

            // Seeding the event before the observer below is registered makes the first category
            // selected on load, because LiveData hands the current value to a newly active
            // observer. Event lets that index be consumed only once. An empty list selects nothing.
            if (!list.isNullOrEmpty()) mViewModel.selectedCategoryEvent.value = Event(0)
            // Example: with 0 stored and a tap on row 2, row 0 is unselected and refreshed, row 2
            // is selected and refreshed, the stored position becomes 2, and then that category's
            // data is requested. If no position is stored yet, index 0 is cleared.
            mViewModel.selectedCategoryEvent.observe(this, Observer<Event<Int>> { event ->
                event.contentIfNotHandled?.let { position ->
                    list[mViewModel.selectedCategoryPosition.value ?: 0].selected = false
                    adapter.notifyItemChanged(mViewModel.selectedCategoryPosition.value
                            ?: 0)
                    mViewModel.selectedCategoryPosition.value = position
                    list[position].selected = true
                    adapter.notifyItemChanged(position)

                    // A null advert_id becomes 0 both here and in the getAdvertAndGoods call.
                    mAdvertCategoryId = list[position].advert_id ?: 0
                    type = if (mAdvertCategoryId == 4L) "0" else "1"
                    mGoodCategoryId = list[position].id

                    list[position].let {
                        mViewModel.getAdvertAndGoods(it.id, it.advert_id ?: 0, it.c_name)
                    }
                }
            })
        })

        // A null or empty advert list hides the banner instead of building it.
        mViewModel.bannerData.observe(this, Observer<List<Advert>> { list ->
            if (list != null && list.isNotEmpty()) {
                mHeaderView.findViewById<Banner>(R.id.bannerView).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    // The page position indexes list directly, and the play icon shows only when
                    // that advert has a non-blank content_video.
                    override fun onPageSelected(position: Int) {
                        if (list[position].content_video.isNullOrBlank()) {
                            mHeaderView.findViewById<ImageView>(R.id.bannerPlayView).visibility = View.GONE
                        } else {
                            mHeaderView.findViewById<ImageView>(R.id.bannerPlayView).visibility = View.VISIBLE
                        }
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }

                })
                mHeaderView.findViewById<Banner>(R.id.bannerView).setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
                // setImages receives the Advert objects themselves, so each path is cast back to
                // Advert, and any other type draws nothing.
                mHeaderView.findViewById<Banner>(R.id.bannerView).setImageLoader(object : ImageLoader() {
                    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
                        (path as? Advert)?.let { advert ->
                            imageView?.let {
                                GlideUtils.display(mRequests, advert.content_image, it)
                            }
                        }
                    }

                    // Each page is a rounded image stretched with FIT_XY, with corners of dp_7.
                    override fun createImageView(context: Context?): ImageView {
                        val imageView = RoundedImageView(mActivity)
                        imageView.scaleType = ImageView.ScaleType.FIT_XY
                        imageView.cornerRadius = resources.getDimension(R.dimen.dp_7)
                        return imageView
                    }
                }).setImages(list)
                        .setBannerAnimation(Transformer.ZoomOutSlide)
                        .setDelayTime(4000)
                        .setIndicatorGravity(BannerConfig.CENTER).start().setOnBannerListener(object : OnBannerListener {
                            // Clicks are routed in order: a video opens the player with the image
                            // as thumbnail, then a URL starting with "http" opens a view intent,
                            // and otherwise the URL is parsed as a goods id. If neither field is
                            // set, a message is shown.
                            override fun OnBannerClick(position: Int) {
                                try {
                                    val content_video = list[position].content_video
                                    LogUtils.e(content_video)
                                    val content_url = list[position].content_url
                                    if (!(content_video.isNullOrBlank())) {
                                        startActivity(Intent(mActivity, HomeVideoPlayActivity::class.java).putExtra("thumbnail", list[position].content_image).putExtra("video", content_video))
                                    } else if (!(content_url.isNullOrBlank())) {

                                        // An index of 0 means the string begins with "http", so
                                        // "https" links match too.
                                        if (content_url.indexOf("http") == 0) {
                                            startActivity(CommonUtils.getActionViewIntent(content_url))
                                        } else {
                                            // For "123" this opens the detail screen with id 123.
                                            // For "abc", toLong throws, and the catch below posts
                                            // the error message.
                                            val id = content_url.toLong()
                                            startActivity(Intent(mActivity, FoodDetailActivity::class.java).putExtra("key_content", id))
                                        }
                                    } else {
                                        mViewModel.mainViewModel.showMessage.postValue("没有设置跳转地址")
                                    }
                                } catch (e: Exception) {
                                    mViewModel.mainViewModel.showMessage.postValue("请设置正确的跳转地址")
                                    e.printStackTrace()
                                }
                            }
                        })
                mHeaderView.findViewById<Banner>(R.id.bannerView).visibility = View.VISIBLE
            } else {
                mHeaderView.findViewById<Banner>(R.id.bannerView).visibility = View.GONE
            }
        })

        // This replaces the whole grid, as for a newly selected category, while
        // commodityLoadMoreData appends.
        mViewModel.commodityData.observe(this, Observer<List<Good>> {
            mAdapter.setNewData(it)
        })

        // A null page adds nothing, but finishLoadMore still runs so the load-more footer does not
        // stay spinning.
        mViewModel.commodityLoadMoreData.observe(this, Observer<List<Good>> {
            if (it != null) {
                mAdapter.addData(it)
            }
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
        })

        // Each load-more uses whichever category id the selection observer stored last.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            mViewModel.getGoods(mGoodCategoryId)
        }
        mViewModel.getData()
    }

    /**
     * Binds one goods cell, with badges driven by stock and advanceSale.
     */
    private inner class GoodsAdapter(layoutId: Int) : BaseQuickAdapter<Good, BaseViewHolder>(layoutId) {
        override fun convert(helper: BaseViewHolder?, item: Good?) {
            item?.let { good ->
                helper?.let {
                    helper.setText(R.id.TextView_status_title,item.cname)
                    // A stock value of false shows the sold-out badge, and only advanceSale
                    // exactly "1" shows the pre-sale badge.
                    if (!item.stock) {
                        helper.setVisible(R.id.ImageView_sold_out, true)
                    } else {
                        helper.setVisible(R.id.ImageView_sold_out, false)
                    }
                    if (item.advanceSale == "1") {
                        helper.setVisible(R.id.imageView_pre_sale, true)
                    } else {
                        helper.setVisible(R.id.imageView_pre_sale, false)
                    }
                    GlideUtils.display(mRequests, good.small_image_url, it.getView(R.id.imageView))
                    helper.setText(R.id.textView_title, good.name)
                    helper.setText(R.id.textView_view, good.look_number)
                    helper.setText(R.id.textView_price, good.current_price_show())
                    // Uses the same "key_content" extra as the banner's numeric links, so both
                    // open FoodDetailActivity the same way.
                    helper.itemView.setOnClickListener { startActivity(Intent(mActivity, FoodDetailActivity::class.java).putExtra("key_content", good.id)) }
                }
            }
        }
    }
}
