/*
 * Shows a two-pane shop screen, with categories in a vertical list on the left and goods in a
 * two-column grid on the right inside a refresh/load-more layout. onCreate reads the "type" extra,
 * wires both lists and the refresh listener, observes three view-model streams, and then requests
 * categories for that type. The first category that arrives becomes mSelectedCategory and starts
 * an auto refresh, whose onRefresh asks for that category's goods. Refreshed goods replace the
 * grid and loaded pages are appended to it. Tapping a good opens FoodDetailActivity with its id.
 */
package com.evdatec.modules.commodity.vegetableShovp

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdatec.R
import com.evdatec.VALUE_QINGSHI
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.data.bean.Category
import com.evdatec.data.bean.Good
import com.evdatec.ext.setupActionBar
import com.evdatec.modules.commodity.detail.FoodDetailActivity
import com.evdatec.utils.GlideUtils
import com.evdatec.view.decoration.GridSpaceItemDecoration
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

/**
 * 生鲜页面
 */
class CommodityVegetableShopActivity :
    BaseViewModelActivity<CommodityVegetableShopViewModel>(CommodityVegetableShopViewModel::class.java) {

    /**
     * Read by the refresh listener and written by both the categoryData observer and left-row
     * clicks; while it is null, refresh and load-more pass a null id to the view model.
     */
    var mSelectedCategory: Category? = null
    private var type = 0 //0生鲜，1轻食一族

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.commodity_vegetable_shop_activity)

        // A missing extra keeps type at 0, and only a value equal to VALUE_QINGSHI changes the
        // title text.
        intent?.let {
            type = it.getIntExtra("type", 0)
        }
        if (type == VALUE_QINGSHI) {
            findViewById<TextView>(R.id.TextView_title).text = "轻食一族"
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupActionBar(toolbar) {}

        //左侧列表
        findViewById<RecyclerView>(R.id.leftRecyclerView).layoutManager =
            LinearLayoutManager(this)
        // The adapter properties are initialised during construction, before onCreate runs, so
        // they already exist here even though they are declared further down.
        findViewById<RecyclerView>(R.id.leftRecyclerView).adapter =
            mLeftAdapter

        //右侧列表
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // Two spans in vertical orientation give two columns of goods.
        findViewById<RecyclerView>(R.id.rightRecyclerView).layoutManager =
            layoutManager
        val decoration: GridSpaceItemDecoration =
            GridSpaceItemDecoration(resources.getDimensionPixelSize(R.dimen.dp_8), true)
        // The decoration is added only when none is present, so the spacing is not stacked if this
        // code runs again on the same view.
        if (findViewById<RecyclerView>(R.id.rightRecyclerView).itemDecorationCount == 0) findViewById<RecyclerView>(
            R.id.rightRecyclerView
        ).addItemDecoration(decoration.setEndFromSize(0))
        findViewById<RecyclerView>(R.id.rightRecyclerView).adapter =
            mRightAdapter

        //刷新和加载
        findViewById<SmartRefreshLayout>(R.id.rightSmartRefreshLayout).setOnRefreshLoadMoreListener(
            object : OnRefreshLoadMoreListener {
                // Runs for a pull-down and for the autoRefresh() call in the categoryData
                // observer, sending the selected id as a string or null.
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    mViewModel.refreshGoods(mSelectedCategory?.id?.toString())
                }

                // Only the category id is sent; any paging position is kept by the view model.
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    mViewModel.loadMoreGoods(mSelectedCategory?.id?.toString())
                }
            }
        )



        //观察者
        mViewModel.categoryData.observe(this, Observer {
            // setNewData replaces the whole list, but mLeftListPositionSelected is not reset, so
            // the highlighted row keeps its index.
            mLeftAdapter.setNewData(it)
            // A null or empty list leaves the selection unchanged and starts no goods load.
            it?.firstOrNull()?.let {
                mSelectedCategory = it
                findViewById<SmartRefreshLayout>(R.id.rightSmartRefreshLayout).autoRefresh()
            }
        })
        mViewModel.refreshGoodsData.observe(this, Observer {
            mRightAdapter.setNewData(it)
            // The refresh indicator is finished even when the delivered list is null.
            findViewById<SmartRefreshLayout>(R.id.rightSmartRefreshLayout).finishRefresh()

        })
        // A non-null page is appended, the load indicator always stops, and an empty page sets the
        // no-more footer.
        mViewModel.loadMoreGoodsData.observe(this, Observer {
            it?.let {
                mRightAdapter.addData(it)
            }
            findViewById<SmartRefreshLayout>(R.id.rightSmartRefreshLayout).finishLoadMore()
            if (it?.isEmpty() == true) {
                mRightAdapter.setFooterView(
                    layoutInflater.inflate(
                        R.layout.layout_footer_nomore,
                        null,
                        false
                    )
                )
            }
        })

        //获取数据
        mViewModel.getCategory(type)
    }

    //点击Item的position
    var mLeftListPositionSelected = 0

    /**
     * Renders category rows, highlighting the one whose position equals mLeftListPositionSelected.
     */
    private val mLeftAdapter = object :
        BaseQuickAdapter<Category, BaseViewHolder>(R.layout.commodity_vegetable_shop_item) {

        override fun convert(helper: BaseViewHolder?, item: Category?) {
            if (helper != null && item != null) {
                helper.getView<TextView>(R.id.titleView).text = item.c_name

                //背景
                if (helper.layoutPosition == mLeftListPositionSelected) {
                    // Selected row: light background, visible flag and accent text colour.
                    helper.itemView.setBackgroundColor(
                        ContextCompat.getColor(
                            mContext, R.color.color_f4f4f4
                        )
                    )
                    helper.getView<View>(R.id.leftFlagView).visibility = View.VISIBLE
                    helper.getView<TextView>(R.id.titleView).setTextColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.color_ff3660
                        )
                    )
                } else {
                    // Rows are recycled, so every property set in the selected branch is reset
                    // here.
                    helper.itemView.setBackgroundColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.white
                        )
                    )
                    helper.getView<View>(R.id.leftFlagView).visibility = View.GONE
                    helper.getView<TextView>(R.id.titleView).setTextColor(
                        ContextCompat.getColor(
                            mContext,
                            R.color.color_333333
                        )
                    )
                }

                // Re-attached on each bind so that it captures this item and holder.
                helper.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Tapping the already-selected row returns early and triggers no reload.
                        if (mLeftListPositionSelected == helper.layoutPosition) return
                        mSelectedCategory = item
                        // The old index is saved before it is overwritten so that both rows
                        // rebind; moving from 0 to 3 redraws row 3 as selected and row 0 as plain.
                        val previousPosition = mLeftListPositionSelected
                        mLeftListPositionSelected = helper.layoutPosition

                        notifyItemChanged(mLeftListPositionSelected)
                        notifyItemChanged(previousPosition)
                        // Calls the view model directly instead of autoRefresh, and the result
                        // still arrives through refreshGoodsData, which replaces the grid.
                        mViewModel.refreshGoods("${item.id}")
                    }
                })
            }
        }
    }

    private val mRightAdapter = object :
        BaseQuickAdapter<Good, BaseViewHolder>(R.layout.commodity_vegetable_shop_right_item) {
        // Binds one goods cell, setting both states of each toggle because cells are recycled.
        override fun convert(helper: BaseViewHolder?, item: Good?) {
            if (helper == null || item == null) return
            // The sold-out badge shows when stock is false and is hidden otherwise.
            if (!item.stock) {
                helper.setVisible(R.id.ImageView_sold_out, true)
            } else {
                helper.setVisible(R.id.ImageView_sold_out, false)
            }
            helper.setText(R.id.textView, item.name)
            helper.setText(R.id.textView_goodAppraisalNumber, item.look_number)
            helper.setText(R.id.textView_price, "${item.current_price_show()}")
            val preSellTextView = helper.getView<TextView>(R.id.preSellView)
            // The pre-sale label shows only when advanceSale equals "1"; any other value hides it.
            if (item.advanceSale == "1") {
                preSellTextView.visibility = View.VISIBLE
            } else {
                preSellTextView.visibility = View.GONE
            }
            GlideUtils.display(
                mRequests,
                item.small_image_url,
                helper.getView<ImageView>(R.id.imageView)
            )
            helper.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The detail screen receives the good's id under the "key_content" extra.
                    startActivity(
                        Intent(
                            mContext, FoodDetailActivity::class.java
                        ).putExtra(
                            "key_content", item.id
                        )
                    )
                }
            })
        }
    }
}
