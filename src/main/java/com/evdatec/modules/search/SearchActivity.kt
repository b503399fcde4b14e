/*
 * Runs a search screen that shows saved history and hot keywords, sends queries to
 * SearchViewModel, and shows paged product results in a two-column grid. Tapping a history row,
 * tapping a hot-word chip or pressing the keyboard's search action each calls mViewModel.search
 * and, for taps, copies the word into searchEditText. The ViewModel's LiveData then fills the
 * adapters and switches panels. Refresh and load-more re-read the edit text, so paging always
 * follows the query currently in the field. The results panel and toolbarRight are shown together
 * when results arrive, and hidden together when the field gains focus or toolbarRight is tapped.
 */
package com.evdatec.modules.search

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdatec.R
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.data.bean.Good
import com.evdatec.data.source.AppDatabase
import com.evdatec.data.source.search.SearchHistory
import com.evdatec.data.source.search.SearchHistoryDao
import com.evdatec.modules.commodity.detail.FoodDetailActivity
import com.evdatec.utils.GlideUtils
import com.evdatec.utils.TrimInputFilter
import com.google.android.material.chip.Chip
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.search_activity.*

class SearchActivity : BaseViewModelActivity<SearchViewModel>(SearchViewModel::class.java) {
    private var searchHistoryDao: SearchHistoryDao? = null

    // History rows: a tap searches the stored content and puts it in the edit field, so later
    // refresh and load-more reuse that query.
    private val mAdapter = object : BaseQuickAdapter<SearchHistory, BaseViewHolder>(R.layout.search_item) {
        override fun convert(helper: BaseViewHolder?, item: SearchHistory?) {
            item ?: return
            helper ?: return
            helper.setText(R.id.titleTextView, item.content)
            helper.itemView.setOnClickListener {
                mViewModel.search(item.content)
                searchEditText.setText(item.content)
            }
        }
    }

    private val mSearchAdapter = object : BaseQuickAdapter<Good, BaseViewHolder>(R.layout.search_search_item) {
        override fun convert(helper: BaseViewHolder?, item: Good?) {
            item ?: return
            helper ?: return
            // Both branches set visibility because holders are recycled; setting only one case
            // would leave a reused row showing the previous item's badge.
            if (!item.stock) {
                helper.setVisible(R.id.ImageView_sold_out,true)
            }else{
                helper.setVisible(R.id.ImageView_sold_out,false)
            }
            helper.setText(R.id.textView, item.name)
            helper.setText(R.id.textView_price, item.current_price_show())
            helper.setText(R.id.textView_good, item.look_number)
            // Only the first image URL is shown; firstOrNull yields null when the list is empty or
            // null.
            GlideUtils.display(mRequests, item.image_url?.firstOrNull(), helper.getView(R.id.imageView))
            // The product id is passed under "key_content" to FoodDetailActivity.
            helper.itemView.setOnClickListener {
                //跳转商品详情
                startActivity(
                    Intent(mContext, FoodDetailActivity::class.java)
                        .putExtra("key_content", item.id)
                )
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_activity)

        searchHistoryDao = AppDatabase.getInstance(this).searchHistoryDao()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        // Refresh restarts the search with the field's current text, and load-more asks for the
        // next page of that same text.
        searchSmartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mViewModel.search(searchEditText.text.toString())
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mViewModel.searchMore(searchEditText.text.toString())
            }
        })

        searchRecyclerView.layoutManager = GridLayoutManager(this, 2)
        searchRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Parity matches the span count of 2. Position 0 (left column) gets dp_10 left and
                // dp_5 right, and position 1 gets dp_5 left and dp_10 right. The outer edges
                // therefore get 10 and the middle gap 5+5, and every item gets dp_10 on top.
                if (parent.getChildLayoutPosition(view) % 2 == 0) {
                    outRect.left = resources.getDimensionPixelSize(R.dimen.dp_10)
                    outRect.right = resources.getDimensionPixelSize(R.dimen.dp_5)
                } else {
                    outRect.left = resources.getDimensionPixelSize(R.dimen.dp_5)
                    outRect.right = resources.getDimensionPixelSize(R.dimen.dp_10)
                }
                outRect.top = resources.getDimensionPixelSize(R.dimen.dp_10)
            }
        })
        searchRecyclerView.adapter = mSearchAdapter

        mViewModel.historyData.observe(this, Observer {
            // A null or empty history hides the whole history block rather than showing an empty
            // list.
            if (it.isNullOrEmpty()) {
                historyContainerView.visibility = View.GONE
            } else {
                historyContainerView.visibility = View.VISIBLE
                mAdapter.setNewData(it)
            }
        })

        //搜索热词
        mViewModel.hotSearchData.observe(
            this,
            Observer {
                it ?: return@Observer
                // Chips are appended to chipGroupView without removing earlier ones, so each
                // emission adds to what is already shown. A null keyword searches an empty string.
                it.forEach { word ->
                    val chipItem = layoutInflater.inflate(R.layout.search_chip_item, null, false)
                    val chip = chipItem.findViewById<Chip>(R.id.chip)
                    chip.text = word.keyword
                    chipItem.setOnClickListener {
                        mViewModel.search(word.keyword ?: "")
                        searchEditText.setText(word.keyword)
                    }
                    chipGroupView.addView(chipItem)
                }
            })
        //搜索结果
        mViewModel.searchData.observe(this, Observer {
            // A new result set replaces the list and ends the pull-to-refresh spinner.
            mSearchAdapter.setNewData(it)
            searchSmartRefreshLayout.visibility = View.VISIBLE
            searchSmartRefreshLayout.finishRefresh()
            toolbarRight.visibility = View.VISIBLE
        })
        //搜索更多
        mViewModel.searchMoreData.observe(this, Observer {
            // A null page adds nothing, but finishLoadMore still runs so the footer spinner stops.
            if (it != null) {
                mSearchAdapter.addData(it)
            }
            searchSmartRefreshLayout.finishLoadMore()
        })
        // getData is called only after every observer is registered, so its first emissions reach
        // the UI.
        mViewModel.getData()

        searchEditText.filters = arrayOf(TrimInputFilter())
        searchEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Returning false for other actions leaves them to default handling. A blank query
                // such as "   " consumes the action but starts no search.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) return false

                val content = searchEditText.text.toString()
                if (content.isBlank()) return true

                mViewModel.search(content)

                KeyboardUtils.hideSoftInput(this@SearchActivity)
                searchEditText.clearFocus()
                return true
            }
        })

        // Returns to the history view: it hides the results, empties the field and drops focus.
        toolbarRight.setOnClickListener {
            searchSmartRefreshLayout.visibility = View.GONE
            toolbarRight.visibility = View.GONE
            searchEditText.text.clear()
            searchEditText.clearFocus()
        }

        clearHistoryView.setOnClickListener {
            mViewModel.clearHistories()
        }

        // Focusing the field to type hides the results, so the history and hot words show again.
        searchEditText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    searchSmartRefreshLayout.visibility = View.GONE
                    toolbarRight.visibility = View.GONE
                }
            }
        }
    }

}
