/*
 * Runs a search screen with two result tabs: shows, in a paged two-column grid, and users, in a
 * plain list. Submitting the search box calls the view model's search, and the activity observes
 * the view model's LiveData: full result lists replace the adapters' contents, and load-more pages
 * are appended to the show grid. The `status` field records which tab is selected, and the search
 * handler reads it to decide which refresh layout to reveal. Tapping a result starts a detail
 * activity for a result with REQUEST_CODE_SHOW_DETAIL.
 */
package com.evdatec.modules.search

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdatec.R
import com.evdatec.REQUEST_CODE_SHOW_DETAIL
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.data.bean.Show
import com.evdatec.data.bean.User
import com.evdatec.modules.show.detail.ShowImageDetailActivity
import com.evdatec.modules.show.detail.ShowVideoDetailActivity
import com.evdatec.utils.GlideUtils
import com.evdatec.utils.TrimInputFilter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class ShowSearchActivity : BaseViewModelActivity<ShowSearchViewModel>(ShowSearchViewModel::class.java) {

    /**
     * Selected tab: 0 for shows, 1 for users. The tab clicks set it, and the search action reads
     * it. It starts at 0, so the show tab is the default.
     */
    private var status = 0
    /**
     * Adapter layout position of the show card last tapped, written just before its detail screen
     * starts. It stays -1 until a card is tapped.
     */
    var mSelectedShowDetailPosition = -1
    /**
     * Binds each Show into a main_show_item card: text fields, cover, avatar, video flag and a
     * click that opens the matching detail screen.
     */
    private val mSearchAdapter = object : BaseQuickAdapter<Show, BaseViewHolder>(R.layout.main_show_item) {

        override fun convert(helper: BaseViewHolder?, item: Show?) {

            // If the holder or the item is null, binding is skipped and the recycled view keeps
            // whatever it showed before.
            helper?.let {
                item?.run {
                    helper.getView<TextView>(R.id.titleView).text = content
                    helper.getView<TextView>(R.id.userNameView).text = nickname
                    // A null count gives null text, which the TextView displays as empty.
                    helper.getView<TextView>(R.id.praiseCountView).text = fabulous_number?.toString()
                    // Only the first entry of content_url is used as the cover. A null or empty
                    // list passes null to GlideUtils.
                    GlideUtils.display(mRequests, content_url?.firstOrNull(), helper.getView<ImageView>(R.id.imageView))
                    GlideUtils.displayAvatar(mRequests, avatar, helper.getView<ImageView>(R.id.avatarView))

                    // Both branches are needed because views are recycled: a card that once showed
                    // a video would otherwise keep the flag.
                    if (isVideoType) {
                        helper.getView<View>(R.id.videoFlagView).visibility = View.VISIBLE
                    } else {
                        helper.getView<View>(R.id.videoFlagView).visibility = View.GONE
                    }

                    // The listener is replaced on every bind, so it captures the id and type of
                    // the item bound now, not a previous one.
                    it.itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The position is read when the click happens, so it matches the
                            // current layout, header rows included.
                            mSelectedShowDetailPosition = it.layoutPosition

                            // Video items open the video detail screen and other items the image
                            // detail screen. Both get the show id under "key_id".
                            if (isVideoType) {
                                startActivityForResult(
                                    Intent(this@ShowSearchActivity, ShowVideoDetailActivity::class.java)
                                        .putExtra("key_id", id),
                                    REQUEST_CODE_SHOW_DETAIL)
                            } else {
                                startActivityForResult(
                                    Intent(this@ShowSearchActivity, ShowImageDetailActivity::class.java)
                                        .putExtra("key_id", id),
                                    REQUEST_CODE_SHOW_DETAIL)
                            }
                        }
                    })
                }
            }
        }
    }
    /**
     * Binds each User into an item_person_search row with name and avatar. A click opens that
     * user's search detail.
     */
    private val personAdapter = object : BaseQuickAdapter<User, BaseViewHolder>(R.layout.item_person_search) {

        override fun convert(helper: BaseViewHolder?, item: User?) {
            helper?.let{
                item?.run {
                    helper.getView<TextView>(R.id.TextView_name).text = nickname
                    GlideUtils.display(mRequests, avatar, helper.getView<ImageView>(R.id.headImageView))

                    it.itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Passes username as "key_name" and nickname as "title". It reuses the
                            // same request code as the show details.
                            startActivityForResult(
                                Intent(this@ShowSearchActivity, SearchDetailActivity::class.java)
                                    .putExtra("key_name", username)
                                    .putExtra("title", nickname),
                                REQUEST_CODE_SHOW_DETAIL)
                        }
                    })
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.show_search_activity)

        // Both callbacks read the box's current text at the moment they fire, so text edited but
        // not submitted is what refresh or load-more sends.
        findViewById<SmartRefreshLayout>(R.id.SmartRefreshLayout_show).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mViewModel.searchMore(findViewById<EditText>(R.id.searchEditText).text.toString())
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                mViewModel.search(findViewById<EditText>(R.id.searchEditText).text.toString())
            }

        })

        // The user list has no paging: load-more does nothing, and refresh reruns the same full
        // search as the show list.
        findViewById<SmartRefreshLayout>(R.id.SmartRefreshLayout_person).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                mViewModel.search(findViewById<EditText>(R.id.searchEditText).text.toString())
            }

        })

        findViewById<RecyclerView>(R.id.searchRecyclerView_show).layoutManager = GridLayoutManager(this, 2)
        // Spacing rule: rows at or after the header count alternate by parity of their adapter
        // position. For example, position 2 gets left dp_5 and right dp_10, position 3 gets dp_10
        // and dp_5, and both get top dp_10. Header rows get dp_10 on both sides and no top inset.
        findViewById<RecyclerView>(R.id.searchRecyclerView_show).addItemDecoration(object : RecyclerView.ItemDecoration(){
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)

                val childAdapterPosition = parent.getChildAdapterPosition(view)

                if (childAdapterPosition >= mSearchAdapter.headerLayoutCount) {
                    if (childAdapterPosition % 2 == 0) {
                        outRect.left = resources.getDimensionPixelSize(R.dimen.dp_5)
                        outRect.right = resources.getDimensionPixelSize(R.dimen.dp_10)
                    } else {
                        outRect.left = resources.getDimensionPixelSize(R.dimen.dp_10)
                        outRect.right = resources.getDimensionPixelSize(R.dimen.dp_5)
                    }
                    outRect.top = resources.getDimensionPixelSize(R.dimen.dp_10)
                } else {
                    outRect.left = resources.getDimensionPixelSize(R.dimen.dp_10)
                    outRect.right = resources.getDimensionPixelSize(R.dimen.dp_10)
                }
            }

        })
        findViewById<RecyclerView>(R.id.searchRecyclerView_show).adapter = mSearchAdapter

        findViewById<RecyclerView>(R.id.searchRecyclerView_person).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.searchRecyclerView_person).adapter = personAdapter

        // A fresh show result replaces the whole grid, stops the refresh spinner, and reveals the
        // toolbarRight clear button.
        mViewModel.searchData_show.observe(this,
            Observer<List<Show>> { t ->
                mSearchAdapter.setNewData(t)
                findViewById<SmartRefreshLayout>(R.id.SmartRefreshLayout_show).finishRefresh()
                findViewById<TextView>(R.id.toolbarRight).visibility = View.VISIBLE
            })

        // Same as the show observer, but for user results and the person refresh layout.
        mViewModel.searchData_person.observe(this,
            Observer<List<User>> { t ->
                personAdapter.setNewData(t)
                findViewById<SmartRefreshLayout>(R.id.SmartRefreshLayout_person).finishRefresh()
                findViewById<TextView>(R.id.toolbarRight).visibility = View.VISIBLE
            })

        // A null page is not appended, but finishLoadMore still runs so the load-more footer stops
        // either way.
        mViewModel.searchMoreData.observe(this,
            Observer<List<Show>> { t ->
                t?.let { mSearchAdapter.addData(it) }
                findViewById<SmartRefreshLayout>(R.id.SmartRefreshLayout_show).finishLoadMore()
            })


        // Replaces any filters the layout set on the box with only TrimInputFilter.
        findViewById<EditText>(R.id.searchEditText).filters = arrayOf(TrimInputFilter())
        findViewById<EditText>(R.id.searchEditText).setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                when (actionId) {
                    // Only the IME search action is handled, and it returns true even for a blank
                    // query so the keyboard action is consumed. Other actions return false and
                    // keep their default handling.
                    EditorInfo.IME_ACTION_SEARCH -> {
                        findViewById<EditText>(R.id.searchEditText).text.toString().run {
                            // A blank or whitespace-only query does nothing: no search, no layout
                            // change, and the keyboard stays up.
                            if (!isBlank()) {
                                mViewModel.search(this)
                                // The search call is the same for both tabs; status only picks
                                // which result layout becomes visible.
                                if (status == 0){
                                    findViewById<SmartRefreshLayout>(R.id.SmartRefreshLayout_show).visibility = View.VISIBLE
                                    findViewById<SmartRefreshLayout>(R.id.SmartRefreshLayout_person).visibility = View.GONE
                                }else {
                                    findViewById<SmartRefreshLayout>(R.id.SmartRefreshLayout_show).visibility = View.GONE
                                    findViewById<SmartRefreshLayout>(R.id.SmartRefreshLayout_person).visibility = View.VISIBLE
                                }
                                KeyboardUtils.hideSoftInput(this@ShowSearchActivity)
                            }
                        }
                        return true
                    }
                }
                return false
            }

        })

        // The clear button hides the show results and itself, then empties and unfocuses the box.
        // The person layout's visibility is left as it was.
        findViewById<TextView>(R.id.toolbarRight).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<SmartRefreshLayout>(R.id.SmartRefreshLayout_show).visibility = View.GONE
                findViewById<TextView>(R.id.toolbarRight).visibility = View.GONE
                findViewById<EditText>(R.id.searchEditText).text.clear()
                findViewById<EditText>(R.id.searchEditText).clearFocus()
            }

        })

        // Switches to the show tab: sets status to 0, highlights its label and underline, and
        // swaps the visible layout. It does not start a new search.
        findViewById<TextView>(R.id.TextView_show).setOnClickListener(object : View.OnClickListener{

            override fun onClick(v: View?) {
                status = 0
                findViewById<TextView>(R.id.TextView_show).setTextColor(Color.parseColor("#FF3660"))
                findViewById<TextView>(R.id.TextView_person).setTextColor(Color.parseColor("#333333"))
                findViewById<View>(R.id.View_show).visibility = View.VISIBLE
                findViewById<View>(R.id.View_person).visibility = View.GONE
                findViewById<SmartRefreshLayout>(R.id.SmartRefreshLayout_show).visibility = View.VISIBLE
                findViewById<SmartRefreshLayout>(R.id.SmartRefreshLayout_person).visibility = View.GONE
            }

        })

        // Mirror of the show tab: sets status to 1 and reveals the user list with whatever data it
        // already holds.
        findViewById<TextView>(R.id.TextView_person).setOnClickListener(object : View.OnClickListener{

            override fun onClick(v: View?) {
                status = 1
                findViewById<TextView>(R.id.TextView_show).setTextColor(Color.parseColor("#333333"))
                findViewById<TextView>(R.id.TextView_person).setTextColor(Color.parseColor("#FF3660"))
                findViewById<View>(R.id.View_show).visibility = View.GONE
                findViewById<View>(R.id.View_person).visibility = View.VISIBLE
                findViewById<SmartRefreshLayout>(R.id.SmartRefreshLayout_show).visibility = View.GONE
                findViewById<SmartRefreshLayout>(R.id.SmartRefreshLayout_person).visibility = View.VISIBLE
            }

        })
    }
}
