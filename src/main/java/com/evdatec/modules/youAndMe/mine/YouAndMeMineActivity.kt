/*
 * Shows a scrollable, pull-to-refresh list of Yuzhi posts, and lets the user open a post's detail,
 * share a post, or go to the edit screen. Refresh and load-more gestures call the view model's
 * getData and loadMore. Results come back through two LiveData streams: listData replaces the
 * whole list and ends the refresh, while listMoreData appends a page and ends the load-more.
 * Detail screens are started with request code 1, and returning from one reloads the first page.
 * Sharing runs from a per-row ShareDialog into share(), which picks the post's thumbnail.
 */
package com.evdatec.modules.youAndMe.mine

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdatec.R
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.data.bean.Yuzhi
import com.evdatec.data.bean.YuzhiInfo
import com.evdatec.dialog.ShareDialog
import com.evdatec.ext.setupActionBar
import com.evdatec.modules.youAndMe.detail.YouAndMeDetailActivity
import com.evdatec.modules.youAndMe.edit.YouAndMeEditActivity
import com.evdatec.utils.GlideUtils
import com.evdatec.utils.TimeUtil
import com.evdatec.utils.WxShareUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import java.text.SimpleDateFormat

class YouAndMeMineActivity : BaseViewModelActivity<YouAndMeMineViewModel>(YouAndMeMineViewModel::class.java) {


    /**
     * Row adapter. convert runs on every bind, so each bound row gets a fresh inner image adapter
     * and fresh click listeners, all tied to that row's item.
     */
    private val mAdapter = object : BaseQuickAdapter<Yuzhi, BaseViewHolder>(R.layout.commodity_you_and_me_item) {
        override fun convert(helper: BaseViewHolder?, item: Yuzhi?) {
            // Parses item.time in the fixed pattern, for example "2020-01-02 13:45:00". TimeUtil
            // then turns the parsed Date into the text shown in R.id.date.
            val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item?.time)
            if (helper != null && item != null) {
                helper.setText(R.id.name, item.nickname)
                helper.setText(R.id.date, TimeUtil.getTimeFormatText(date))
                helper.setText(R.id.text, item.title)
                helper.setText(R.id.style, item.look_number)
                helper.setText(R.id.comm, item.comment_number?.toString())
                GlideUtils.displayAvatar(mRequests, item.avatar, helper.getView(R.id.avatarView))
                val recyclerView = helper.getView<RecyclerView>(R.id.recyclerView)
                val textView = helper.getView<TextView>(R.id.desc)
                // Only entries with a non-blank img survive, so the inner list and the visibility
                // check below see just the displayable images.
                val content = item.content?.filter {
                    !it?.img.isNullOrBlank()
                }
                // If the filter returns null or an empty list, the else branch hides both the
                // image strip and R.id.desc for this row.
                if (content!=null&&content.isNotEmpty()){
                    recyclerView.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                    // The filtered list is passed straight in, so each image cell maps one-to-one
                    // to a surviving YuzhiInfo.
                    recyclerView.adapter = object : BaseQuickAdapter<YuzhiInfo, BaseViewHolder>(R.layout.you_and_me_image_item, content) {
                        override fun convert(helper: BaseViewHolder?, info: YuzhiInfo?) {
                            if (helper != null && info != null) {
                                GlideUtils.display(mRequests, info.img, helper.getView(R.id.imageView))
                                // Tapping an image opens the detail of the whole post
                                helper.itemView.setOnClickListener(object : View.OnClickListener{
                                    override fun onClick(v: View?) {
                                        // Request code 1 is the value onActivityResult checks
                                        // before it reloads the list.
                                        startActivityForResult(Intent(this@YouAndMeMineActivity, YouAndMeDetailActivity::class.java).putExtra("id",item.id), 1)
                                    }
                                })
                            }
                        }
                    }
                    // The row may be a recycled view that was hidden by an image-less post, so it
                    // has to be made visible again here.
                    recyclerView.visibility = View.VISIBLE
                }else{
                    recyclerView.visibility= View.GONE
                    textView.visibility=View.GONE
                }

                // The dialog reports the chosen share type to share() with this row's item, then
                // closes itself.
                helper.getView<View>(R.id.share).setOnClickListener({
                    val dialog = ShareDialog(this@YouAndMeMineActivity)
                    dialog.setCanceledOnTouchOutside(true)
                    dialog.setCallbackListener(object : ShareDialog.Callback {
                        override fun callback(type: Int) {
                            share(type, item)
                            dialog.dismiss()
                        }
                    })
                    dialog.show()

                })
                helper.itemView.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        startActivityForResult(Intent(this@YouAndMeMineActivity, YouAndMeDetailActivity::class.java).putExtra("id",item.id), 1)
                    }
                })
            }
        }
    }

    /**
     * 分享
     */
    fun share(type: Int, item: Yuzhi) {
        val isWx = type == ShareDialog.TYPE_WX
        // Takes the first content entry with a non-blank img. With none, the result is null and
        // the launcher icon is used as the thumbnail.
        val image = item.content?.filter { !it?.img.isNullOrBlank() }?.firstOrNull()?.img
        if (image.isNullOrBlank()) {
            // The last argument is 0 when the dialog returned TYPE_WX and 1 for any other type.
            WxShareUtils.shareWeb(this, "WX_APP_ID_PLACEHOLDER", item.title, "#${item.nickname}#发布了一条之于你我，邀请你来看", "https://a.app.qq.com/o/simple.jsp?pkgname=com.evdatec&fromcase=40002",
                    BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher), if (isWx) 0 else 1)
        } else {
            // Glide loads the image asynchronously, so the share starts only inside
            // onResourceReady, once the bitmap is ready.
            Glide.with(this).asBitmap().load(image).into(object : SimpleTarget<Bitmap?>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                    WxShareUtils.shareWeb(this@YouAndMeMineActivity, "WX_APP_ID_PLACEHOLDER", item.title, "#${item.nickname}#发布了一条之于你我，邀请你来看",
                            "https://a.app.qq.com/o/simple.jsp?pkgname=com.evdatec&fromcase=40002",
                            resource, if (isWx) 0 else 1)
                }
            })
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.you_and_me_mine_activity)
        // The trailing lambda is empty, so no extra toolbar setup happens here.
        setupActionBar(findViewById(R.id.toolbar)) {

        }

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        findViewById<TextView>(R.id.toolbarRight).setOnClickListener({
            startActivity(Intent(this, YouAndMeEditActivity::class.java))
        })
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mViewModel.loadMore()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                mViewModel.getData()
            }
        })
        // autoRefresh fires onRefresh, which calls getData. The first page therefore loads when
        // the activity opens, with no separate call needed.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
        mViewModel.listData.observe(this, Observer {
            // setNewData swaps in the whole list, so a refresh drops any pages that were appended
            // earlier.
            mAdapter.setNewData(it)
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
        })
        mViewModel.listMoreData.observe(this, Observer {
            // A null page is not added, but finishLoadMore still runs, so the load-more indicator
            // always stops.
            if (it != null) {
                mAdapter.addData(it)
            }
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Covers both ways into the detail screen, a row tap or an image tap, because both use
        // request code 1. The result code is not checked, so the list reloads on any return.
        if (requestCode == 1) {
            mViewModel.getData()
        }
    }
}
