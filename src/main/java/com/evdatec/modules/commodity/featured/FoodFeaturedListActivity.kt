/*
 * Shows one category's goods in a two-column staggered grid, with pull-to-refresh and load-more
 * paging. The category title and id come from the launching intent. The id goes to
 * FoodFeaturedViewModel, whose goodsData LiveData delivers each page marked as either a refresh or
 * a load-more. Refresh pages replace the adapter's list, load-more pages are appended, and an
 * empty load-more page adds a no-more footer. Tapping an item opens FoodDetailActivity with the
 * item's id.
 */
package com.evdatec.modules.commodity.featured

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdatec.R
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.data.bean.Good
import com.evdatec.ext.setupActionBar
import com.evdatec.modules.commodity.detail.FoodDetailActivity
import com.evdatec.utils.GlideUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class FoodFeaturedListActivity : BaseViewModelActivity<FoodFeaturedViewModel>(FoodFeaturedViewModel::class.java) {

    private var mCategoryId:String=""
    var mToolbarTitle=""
    private var type="0"
    private val mAdapter:BaseQuickAdapter<Good,BaseViewHolder> =
        object: BaseQuickAdapter<Good, BaseViewHolder>(R.layout.food_featured_list_item) {
            override fun convert(helper: BaseViewHolder?, item: Good?) {
                if (helper!=null && item!=null){
                    item.run {
                        // The sold-out badge shows only when stock is false; any other value hides
                        // it, so a recycled row never keeps a stale badge.
                        when(stock){
                            false -> helper.setVisible(R.id.ImageView_sold_out,true)
                            else -> helper.setVisible(R.id.ImageView_sold_out,false)
                        }
                        // Likewise the second badge shows only when advanceSale equals "1".
                        when(advanceSale){
                            "1"->helper.setVisible(R.id.ImageView_sold_manzhang,true)
                            else -> helper.setVisible(R.id.ImageView_sold_manzhang,false)
                        }
                    }
                    GlideUtils.display(mRequests,item.small_image_url,helper.getView(R.id.imageView))
                    helper.setText(R.id.textView_des,item.name)
                        .setText(R.id.textView_price,item.current_price_show())
                        .setText(R.id.textView_number,item.look_number)
                        .setText(R.id.flagView,mToolbarTitle)
                    val index=helper.layoutPosition
                    // Odd positions hide view_interval: position 0 gives (0+1)%2=1 and keeps it,
                    // while position 1 gives 0 and hides it.
                    if ((index+1)%2==0){
                        helper.setGone(R.id.view_interval,true)
                    }else{
                        helper.setGone(R.id.view_interval,false)
                    }
                    // The listener is set again on every bind, so a recycled view opens the item
                    // it now shows.
                    helper.itemView.setOnClickListener {
                        startActivity(Intent(this@FoodFeaturedListActivity,FoodDetailActivity::class.java)
                            .putExtra("key_content",item.id))
                    }

                }

            }
        }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.food_featured_list_activity)
        setupActionBar(findViewById<Toolbar>(R.id.toolbar)){
            intent?.apply {
                // getStringExtra returns null when the extra is missing, and the !! then throws,
                // so callers must supply both KEY_TITLE and key_id.
                mToolbarTitle=getStringExtra("KEY_TITLE")!!
                this@FoodFeaturedListActivity.findViewById<TextView>(R.id.toolbarTitleView).text =mToolbarTitle
                mCategoryId=getStringExtra("key_id")!!
            }
        }
        LogUtils.e(mCategoryId)
        if(mCategoryId=="27"){
            type="1"
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager=StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val index = parent.getChildLayoutPosition(view)
                // Position 0 gets dp_10 left and dp_5 right, and position 1 gets dp_5 left and
                // dp_10 right. Two neighbours therefore leave dp_5 plus dp_5 between them and
                // dp_10 at the outer edges, and every item gets dp_10 on top.
                if (index % 2 == 0) {
                    outRect.left=resources.getDimensionPixelSize(R.dimen.dp_10)
                    outRect.right=resources.getDimensionPixelSize(R.dimen.dp_5)
                } else {
                    outRect.left=resources.getDimensionPixelSize(R.dimen.dp_5)
                    outRect.right=resources.getDimensionPixelSize(R.dimen.dp_10)
                }
                outRect.top=resources.getDimensionPixelSize(R.dimen.dp_10)
            }
        })
        findViewById<RecyclerView>(R.id.recyclerView).adapter=mAdapter


        mViewModel.goodsData.observe(this, Observer {
            // A refresh page replaces the whole list and stops the refresh spinner; a failed
            // refresh arrives here with null data.
            if(it.refresh){
                mAdapter.setNewData(it.data)
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            }else{
                // A failed load-more posts null data, so nothing is appended but the spinner still
                // stops; only a non-null empty page adds the no-more footer.
                it.data?.let { it1 -> mAdapter.addData(it1) }
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                if(it.data!=null&& it.data!!.isEmpty()){
                    val nomoreView =layoutInflater.inflate(R.layout.layout_footer_nomore, null, false)
                    mAdapter.setFooterView(nomoreView)
                }
            }
        })

        // A refresh makes the ViewModel restart at page 1, while load-more asks it for the next
        // page.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            mViewModel.getData(mCategoryId)
        }
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            mViewModel.loadMore(mCategoryId)
        }
        // Starts a refresh on launch, which runs the refresh listener, so the first page loads
        // without a pull.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }
}
