/*
 * Shows one detail post, its comments and share, comment and delete actions, all driven by
 * YouAndMeDetailViewModel. onCreate reads the id from the intent, registers LiveData observers,
 * and only then calls getData, so the first results reach bound views. The detail observer fills
 * the header and content blocks and wires the share, delete and send buttons. The comment
 * observers replace, append or prepend items in one shared adapter. Read and comment counts are
 * posted on EventBus under the intent id.
 */
package com.evdatec.modules.youAndMe.detail

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.EditText

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdatec.R
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.data.bean.Comment
import com.evdatec.data.bean.YuzhiDetail
import com.evdatec.dialog.BaseDialog
import com.evdatec.dialog.ShareDialog
import com.evdatec.ext.setupActionBar
import com.evdatec.modules.user.login.UserLoginActivity
import com.evdatec.modules.youAndMe.YouAndMeCommentCountEvent
import com.evdatec.modules.youAndMe.YouAndMeViewCountEvent
import com.evdatec.utils.CommonUtils
import com.evdatec.utils.GlideUtils
import com.evdatec.utils.TimeUtil
import com.evdatec.utils.TrimInputFilter
import com.evdatec.utils.WxShareUtils
import com.google.android.material.chip.Chip

import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.commodity_you_and_me_detail_item.view.*
import kotlinx.android.synthetic.main.you_and_me_detail_activity.*

import org.greenrobot.eventbus.EventBus

/** 之于你我详情 */
class YouAndMeDetailActivity : BaseViewModelActivity<YouAndMeDetailViewModel>(YouAndMeDetailViewModel::class.java) {

    companion object {
        /**
         * The id travels under the "id" extra; onCreate reads it back with a default of 0 when it
         * is absent.
         */
        fun start(context: Context, id: Long) {
            context.startActivity(Intent(context, YouAndMeDetailActivity::class.java).putExtra("id", id))
        }
    }

    var mDetailId = 0L

    /**
     * Renders each comment row; the same adapter instance serves the first page, later pages and
     * newly posted comments.
     */
    private val mCommentAdapter = object : BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.commodity_you_and_me_detail_comment_item) {
        override fun convert(helper: BaseViewHolder?, item: Comment?) {
            // Rows with a null holder or item are left unbound.
            if (helper == null || item == null) return
            // item.time must match this pattern, otherwise parse throws and the row fails to bind.
            val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.time)
            GlideUtils.displayAvatar(mRequests, item.avatar, helper.getView(R.id.avatarView))
            helper.setText(R.id.commentNameView, item.nickname)
            helper.setText(R.id.timeView, TimeUtil.getTimeFormatText(date))
            helper.setText(R.id.contentView, item.content)
        }
    }

    /**
     * Id taken from the intent; it keys loading, paging, commenting and the count events.
     */
    private var mId = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.you_and_me_detail_activity)

        setupActionBar(toolbar) {  }

        if (intent != null) {
            mId = intent.getLongExtra("id", 0)
        }

        // Applies TrimInputFilter to the comment box, the same EditText whose text is read when
        // sending.
        commentContainerView.findViewById<EditText>(R.id.editTextView).filters = arrayOf(TrimInputFilter())

        /** 详情列表数据 */
        mViewModel.detailListData.observe(this, Observer { data ->
            if (data != null) {
                GlideUtils.displayAvatar(mRequests, data.avatar, avatarView)
                nameView.text = data.nickname
                val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(data.time)
                timeView.text = TimeUtil.getTimeFormatText(date)
                if(data.title==""){
                    TextView_title.visibility=View.GONE
                }else{
                    TextView_title.text = data.title
                }
                // The delete call uses mDetailId, the id returned by the server; comments and count
                // events use mId from the intent.
                mDetailId = data.id
                //删除按钮只能看到自己发布的内容
                if (CommonUtils.user()?.username == data.account){
                    // The delete button shows only when the logged-in username equals the post's
                    // account.
                    deleteView.visibility=View.VISIBLE
                }else{
                    deleteView.visibility=View.GONE
                }
                viewCountView.text = data.look_number
                data.content?.forEach {
                    // Each content item gets its own inflated block. A block with blank text hides
                    // its text view, and a blank image hides its image view. Blocks are appended
                    // to detailContentView in list order.
                    val view = layoutInflater.inflate(R.layout.commodity_you_and_me_detail_item, null, false)
                    if (it.text.isNullOrBlank()) {
                        view.contentView.visibility = View.GONE
                    } else {
                        view.contentView.text = it.text
                        view.contentView.visibility = View.VISIBLE
                    }
                    if(it.img.isNullOrBlank()){//如果返回数据为空，图片控件隐藏
                        view.imageView.visibility = View.GONE
                    }else{
                        GlideUtils.loadCircleImage(this, it.img, view.imageView, R.drawable.ic_default_avatar, 8.0F)
                        view.imageView.visibility = View.VISIBLE
                    }
                    detailContentView.addView(view)
                }
                // Uses the server's comment_number, not the number of comments loaded so far.
                commentNumberView.text = "（共${data.comment_number}条）"

                //发送事件更新阅读数和评论数
                EventBus.getDefault().post(YouAndMeViewCountEvent(mId, data.look_number))
                EventBus.getDefault().post(YouAndMeCommentCountEvent(mId, data.comment_number))

                //分享按钮
                shareView.setOnClickListener {
                        // The chosen share type goes to share, and the dialog is closed after each
                        // choice.
                        val dialog = ShareDialog(this)
                        dialog.setCanceledOnTouchOutside(true)
                        dialog.setCallbackListener(object : ShareDialog.Callback {
                            override fun callback(type: Int) {
                                share(type, data)
                                dialog.dismiss()
                            }
                        })
                        dialog.show()
                }
                //删除按钮
                deleteView.setOnClickListener {
                        // Deletion happens only after confirmation; success arrives through
                        // deleteOk, which closes the screen.
                        BaseDialog()
                            .setContent("内容删除后将不可恢复，是否确认操作？")
                            .setSureButtonOnClickListener { mViewModel.delete(mDetailId.toString()) }
                            .show(supportFragmentManager, "")
                }
            }
            // This listener is set on every detail emission, including null, and each call
            // replaces the previous one. A logged-in user's text is sent against mId. Otherwise a
            // message is shown and the login screen opens.
            commentContainerView.findViewById<Chip>(R.id.sendView).setOnClickListener {
                    if (CommonUtils.isLogin()) {
                        mViewModel.comment(mId.toString(), commentContainerView.findViewById<EditText>(R.id.editTextView).text.toString())
                    } else {
                        mViewModel.showMessage.value = "请先登录"
                        startActivity(Intent(this, UserLoginActivity::class.java))
                    }
            }
        })
        /** 评论列表数据 */
        mViewModel.commentListData.observe(this, Observer {
            if (it == null) return@Observer
            // Each emission reattaches the layout manager and adapter, then replaces the whole
            // list through setNewData.
            commentRecyclerView.layoutManager = LinearLayoutManager(this)
            commentRecyclerView.adapter = mCommentAdapter
            mCommentAdapter.setNewData(it)
        })

        mViewModel.commentMoreListData.observe(this, Observer {
            if (it != null) {
                mCommentAdapter.addData(it)
            }
            // finishLoadMore runs even when the page is null, so the load-more indicator always
            // stops.
            smartRefreshLayout.finishLoadMore()
        })

        mViewModel.deleteOk.observe(this, Observer {
            finish()
        })

        mViewModel.commentOk.observe(this, Observer {
            val editTextView = commentContainerView.findViewById<EditText>(R.id.editTextView)
            // Resets the input and hides the keyboard before the new comment is shown.
            editTextView.text.clear()
            editTextView.clearFocus()
            KeyboardUtils.hideSoftInput(this)
            // Inserts the new comment at the top of the list.
            mCommentAdapter.addData(0, it)
            // This count is the adapter's item count: with 10 comments loaded, posting one shows
            // 11, whatever the server total was.
            commentNumberView.text = "（共${mCommentAdapter.data.size}条）"
            EventBus.getDefault().post(YouAndMeCommentCountEvent(mId, mCommentAdapter.data.size))
        })

        smartRefreshLayout.setOnLoadMoreListener {
            // Paging state is kept by the view model; only the id is passed here.
            mViewModel.getMoreCommentData(mId)
        }

        // Called after all observers are registered, so the first results are delivered to them.
        mViewModel.getData(mId)

        reportView.setOnClickListener {
            // The report button only shows a toast.
            ToastUtils.showLong("举报")
        }
    }

    /** 分享 */
    fun share(type: Int, data: YuzhiDetail) {
        // ShareDialog.TYPE_WX maps to 0 and every other type maps to 1; this value is passed on to
        // WxShareUtils.shareWeb.
        val shareType = if (type == ShareDialog.TYPE_WX) 0 else 1
        val content = data.content
        // Picks the first content item with a non-blank image as the share thumbnail.
        val info = content?.firstOrNull { it?.img.isNullOrBlank().not() }
        val image = info?.img
        if (image.isNullOrBlank()) {
            // With no such image, the app launcher icon serves as the thumbnail and sharing starts
            // at once.
            WxShareUtils.shareWeb(this, "YOUR_WECHAT_APP_ID", data.title ,"#${data.nickname}#发布了一条之于你我，邀请你来看", "https://a.app.qq.com/o/simple.jsp?pkgname=com.evdatec&fromcase=40002", BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher)
                , shareType
            )
        } else {
            // Otherwise the image loads asynchronously and sharing starts only in onResourceReady.
            // If the load fails, nothing is shared, since only onResourceReady is overridden.
            Glide
                .with(this)
                .asBitmap()
                .load(info?.img)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        WxShareUtils.shareWeb(this@YouAndMeDetailActivity, "YOUR_WECHAT_APP_ID",data.title,  "#${data.nickname}#发布了一条之于你我，邀请你来看", "https://a.app.qq.com/o/simple.jsp?pkgname=com.evdatec&fromcase=40002", resource, shareType)
                    }
                })

        }
    }

}
