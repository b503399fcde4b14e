/*
 * Shows a comment list as a bottom-anchored dialog, with pull-to-refresh, load-more and a text box
 * whose send chip hands the typed text to a caller-supplied listener. Callers configure it through
 * chainable setters that return the dialog. The listener and enable flags must be set before the
 * view is created, because onViewCreated reads the flags only once. Data setters go straight to
 * the adapter. The finish and clear methods look views up through requireView, so they work only
 * while the dialog's view exists.
 */
package com.evdatec.modules.show.comment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evdatec.R
import com.evdatec.data.bean.Comment
import com.evdatec.utils.CommonUtils
import com.evdatec.utils.GlideUtils
import com.evdatec.utils.TimeUtil
import com.google.android.material.chip.Chip
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import java.text.SimpleDateFormat

class ShowCommentDialog: DialogFragment() {

    private var onRefreshLoadMoreListener: OnRefreshLoadMoreListener? = null
    private var sendClickListener: OnSendClickListener? = null
    private var refreshEnable = true
    private var loadMoreEnable = true

    /**
     * Binds each Comment to show_comment_item. The adapter is public, so a caller can attach a
     * child-click handler for the delete view registered in convert.
     */
    val adapter = object: BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.show_comment_item) {
        override fun convert(helper: BaseViewHolder?, item: Comment?) {
            if (helper == null || item == null) return
            // item.time must match this exact pattern, or parse throws a ParseException and the
            // row fails to bind.
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.time)
            GlideUtils.displayAvatar(mContext, item.avatar, helper.getView(R.id.avatarView))
            helper.getView<TextView>(R.id.userNameView).text = item.nickname
            helper.getView<TextView>(R.id.timeView).text = TimeUtil.getTimeFormatText(time)
            helper.getView<TextView>(R.id.contentView).text = item.content
            // Only the author of a comment sees the delete button
            val user = CommonUtils.user()
            // With no logged-in user the left side is null, so the button then shows only on
            // comments whose username is also null.
            if (user?.username == item.username) {
                helper.getView<View>(R.id.deleteView).visibility = View.VISIBLE
            } else {
                helper.getView<View>(R.id.deleteView).visibility = View.GONE
            }
            // The click is registered on every bind, but a GONE view cannot be tapped, so only the
            // author's rows can report a delete click.
            helper.addOnClickListener(R.id.deleteView)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.show_comment, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<Chip>(R.id.sendView).setOnClickListener {
            // Passes the text exactly as typed, which can be empty. The box is not cleared here;
            // the caller does that with clearEditText.
            sendClickListener?.onClick(requireView().findViewById<EditText>(R.id.editTextView).text.toString())
        }
        // The flags are applied only here. A later setRefreshLoadMoreListener call still swaps the
        // listener, because it is read at event time, but it does not change what is enabled.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableRefresh(refreshEnable)
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(loadMoreEnable)
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshLoadMoreListener(object :
                OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // The caller must end the spinner afterwards, for example with finishRefresh, or
                // the refresh animation keeps running.
                onRefreshLoadMoreListener?.onRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout))
            }
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                onRefreshLoadMoreListener?.onLoadMore(requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout))
            }
        })
        requireView().findViewById<ImageView>(R.id.closeView).setOnClickListener {
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // The window exists only once the dialog has started, so sizing happens here. The layout
        // then fills the screen width, wraps its content in height and sits at the bottom, over a
        // transparent background.
        dialog?.window!!.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val metrics = DisplayMetrics()
            activity!!.windowManager.defaultDisplay.getMetrics(metrics)
            val params = it.attributes
            params.gravity = Gravity.BOTTOM
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = params
        }
    }

    fun setSendClickListener(sendClickListener: OnSendClickListener?): ShowCommentDialog {
        this.sendClickListener = sendClickListener
        return this
    }

    /**
     * Both features default to enabled when the flags are omitted.
     */
    fun setRefreshLoadMoreListener(onRefreshLoadMoreListener: OnRefreshLoadMoreListener?,
                                   refreshEnable: Boolean = true, loadMoreEnable: Boolean = true): ShowCommentDialog {
        this.refreshEnable = refreshEnable
        this.loadMoreEnable = loadMoreEnable
        this.onRefreshLoadMoreListener = onRefreshLoadMoreListener
        return this
    }

    fun setNewData(list: List<Comment>?): ShowCommentDialog {
        // Replaces the whole list, unlike addData, which inserts into it.
        adapter.setNewData(list)
        return this
    }

    /**
     * A null list is ignored. position is the index in the adapter's data at which the comments
     * are inserted.
     */
    fun addData(position: Int, list: List<Comment>?): ShowCommentDialog {
        if (list == null) return this
        adapter.addData(position, list)
        return this
    }

    fun addData(list: List<Comment>?): ShowCommentDialog {
        if (list == null) return this
        adapter.addData(list)
        return this
    }

    /**
     * requireView throws an IllegalStateException if this is called before the view is created or
     * after it is destroyed.
     */
    fun finishRefresh(): ShowCommentDialog {
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
        return this
    }

    fun finishLoadMore(): ShowCommentDialog {
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
        return this
    }

    fun clearEditText(): ShowCommentDialog {
        requireView().findViewById<EditText>(R.id.editTextView).text.clear()
        // Dropping focus after clearing leaves the box empty and unfocused after a send.
        requireView().findViewById<EditText>(R.id.editTextView).clearFocus()
        return this
    }

    interface OnSendClickListener {
        fun onClick(text: String)
    }

}
