/*
 * Builds the profile tab: a header with order shortcuts, followed by eleven menu rows that each
 * open another screen, plus badges, a membership chip and counters filled from user data. Four
 * parallel lists hold each row's title, right-hand text, background and icon, and initItems turns
 * them into views by index. When the host is MainActivity, onActivityCreated adds an observer on
 * the view model's user data. That observer copies incoming values into the lists and badges, then
 * rebuilds the rows. onResume calls setUserInfo, which either refreshes a logged-in user or posts
 * an empty User so the observer resets the screen.
 */
package com.evdatec.modules.user.mine

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.IntentUtils
import com.evdatec.R
import com.evdatec.base.BaseFragment
import com.evdatec.data.bean.User
import com.evdatec.modules.AboutUsActivity
import com.evdatec.modules.WebViewActivity
import com.evdatec.modules.address.select.AddressSelectActivity
import com.evdatec.modules.common.FeedbackActivity
import com.evdatec.modules.main.MainActivity
import com.evdatec.modules.message.list.MessageActivity
import com.evdatec.modules.order.activity.OrderListActivity
import com.evdatec.modules.order.activity.OrderWaitCommentListActivity
import com.evdatec.modules.user.browseHistory.UserBrowseHistoryActivity
import com.evdatec.modules.user.collect.UserCollectActivity
import com.evdatec.modules.user.coupon.UserCouponListActivity
import com.evdatec.modules.user.info.UserMineInfoActivity
import com.evdatec.modules.user.level.UserMineLevelActivity
import com.evdatec.modules.user.show.UserShowListActivity
import com.evdatec.modules.user.silver.UserSilverActivity
import com.evdatec.modules.youAndMe.mine.YouAndMeMineActivity
import com.evdatec.utils.CommonUtils
import com.evdatec.utils.GlideUtils
import com.google.android.material.chip.Chip
import com.makeramen.roundedimageview.RoundedImageView
import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class UserMineFragment : BaseFragment()
{
    /**
     * Created in onActivityCreated, which runs before onResume, so setUserInfo can use it from
     * onResume.
     */
    lateinit var mViewModel: UserMineViewModel
    /**
     * Inflated once and added again as the first child of the item container on every initItems
     * call; the order badges are bound to views inside it, so it must stay the same instance.
     */
    private lateinit var mHeaderView: View
    /**
     * Row titles; the click handler in initItems chooses its action by comparing against these
     * exact strings, so changing a title means changing the matching when branch too. Index i here
     * lines up with mRightText, mBackgrounds and mDrawables, so all four lists must keep the same
     * length (eleven) and the same order.
     */
    private val mTexts = arrayListOf(
        "我的秀啦",
        "我的帖子",
        "我的收藏",
        "优惠券",
        "银号子",
        "地址管理",
        "足迹",
        "在线客服",
        "意见反馈",
        "用户协议及隐私政策",
        "关于我们"
    )
    /**
     * Right-hand text per row; a non-blank value is shown in place of the arrow. The user observer
     * overwrites index 3 with the coupon count, index 4 with the money value and index 7 with the
     * hotline that row 7 dials.
     */
    private val mRightText = arrayListOf(
        "", "", "", "0", "0", "", "", "", "", "", ""
    )
    /**
     * Background drawable per row, indexed like mTexts; positions 8 and 9 share one drawable here,
     * and the same two positions also share one icon in mDrawables.
     */
    private val mBackgrounds = arrayListOf(
        R.drawable.bg_rectangle_mine_02,
        R.drawable.bg_rectangle_mine_03,
        R.drawable.bg_rectangle_mine_04,
        R.drawable.bg_rectangle_mine_05,
        R.drawable.bg_rectangle_mine_06,
        R.drawable.bg_rectangle_mine_07,
        R.drawable.bg_rectangle_mine_08,
        R.drawable.bg_rectangle_mine_10,
        R.drawable.bg_rectangle_mine_11,
        R.drawable.bg_rectangle_mine_11,
        R.drawable.bg_rectangle_mine_12
    )
    private val mDrawables = arrayListOf(
        R.drawable.ic_mine_show_white,
        R.drawable.ic_mine_post_white,
        R.drawable.ic_mine_collection_white,
        R.drawable.ic_mine_coupon_white,
        R.drawable.ic_mine_silver_horn_white,
        R.drawable.ic_mine_address_management,
        R.drawable.ic_mine_footprint_white,
        R.drawable.ic_mine_customer_service_white,
        R.drawable.ic_mine_feedback_white,
        R.drawable.ic_mine_feedback_white,
        R.drawable.ic_mine_about_us_white
    )
    /**
     * Each badge is created on the first user update and afterwards only has its number changed,
     * so each target view gets a single badge object.
     */
    private var mMessageBadge: Badge? = null

    private var mObligationBadge: Badge? = null

    private var mWaitForReceivingBadge: Badge? = null

    private var mCommentBadge: Badge? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        return inflater.inflate(R.layout.user_mine_fragment, container, false)
    }

    /**
     * The suppression covers the deprecated onActivityCreated, ViewModelProviders.of and
     * Resources.getColor calls used in this method.
     */
    @Suppress("DEPRECATION")
    override fun onActivityCreated(savedInstanceState: Bundle?)
    {
        super.onActivityCreated(savedInstanceState)
        // Inflated with a null parent, so the root's layout attributes are not turned into layout
        // params until the view is added to the container in initItems.
        mHeaderView = layoutInflater.inflate(R.layout.user_mine_header, null, false)
        // Scoped to this fragment, so the same view model instance is returned across
        // configuration changes of the fragment.
        mViewModel = ViewModelProviders.of(this).get(UserMineViewModel::class.java)
        // The user observer, the first row build and the first getData call only happen under
        // MainActivity. Under any other host the item container is never filled by initItems,
        // while the click listeners below are still attached.
        if (mActivity is MainActivity)
        {
            // Gives this view model the activity's view model before the observer is added and
            // getData is called.
            mViewModel.mainViewModel = (mActivity as MainActivity).mViewModel
            initItems()
            // Observed with the fragment as lifecycle owner, so values arrive only while the
            // fragment is at least started, and the observer is removed when the fragment is
            // destroyed.
            mViewModel.userData.observe(this, object : Observer<User>
            {
                override fun onChanged(user: User?)
                {
                    // A null value is ignored and leaves the screen as it was.
                    if (user != null)
                    {
                        // Only the hotline is copied into the stored user before saving it, so the
                        // rest of the stored profile keeps its earlier values.
                        val storedUser = CommonUtils.user()
                        if (storedUser != null)
                        {
                            storedUser.hotline = user.hotline
                            CommonUtils.saveUser(storedUser)
                        }
                        requireView().findViewById<TextView>(R.id.signatureView).text =
                            user.slogan
                        // A missing coupon count falls back to "0". The money value is turned into
                        // text through a string template, so a money of 12 shows as "12" on row 4.
                        mRightText[3] = user.coupon?.toString() ?: "0"
                        mRightText[4] = "${user.money}"
                        // A blank hotline makes row 7 show the arrow instead of text, and its
                        // click then does nothing.
                        mRightText[7] = user.hotline
                        // The message badge is bound to the toolbar icon on the first update and
                        // later only updated in place.
                        if (mMessageBadge == null)
                        {
                            mMessageBadge = QBadgeView(mActivity)
                                .bindTarget(requireView().findViewById<View>(R.id.messageView) as ImageView)
                                .setBadgeNumber(user.msgCount)
                                .setBadgeTextSize(11f, true)
                                .setBadgeBackground(
                                    ContextCompat.getDrawable(
                                        mActivity,
                                        R.drawable.shape_badge_background
                                    )
                                )
                        }
                        else
                        {
                            mMessageBadge?.setBadgeNumber(user.msgCount)
                        }
                        // The three order badges sit on the header's shortcut views; a null count
                        // for any of them is shown as 0.
                        if (mObligationBadge == null)
                        {
                            mObligationBadge = QBadgeView(mActivity)
                                .bindTarget(mHeaderView.findViewById<View>(R.id.obligationView) as TextView)
                                .setBadgeNumber(user.order_pay ?: 0)
                                .setBadgeTextSize(11f, true)
                                .setBadgeBackground(
                                    ContextCompat.getDrawable(
                                        mActivity,
                                        R.drawable.shape_badge_background
                                    )
                                )
                        }
                        else
                        {
                            mObligationBadge?.setBadgeNumber(user.order_pay ?: 0)
                        }
                        if (mWaitForReceivingBadge == null)
                        {
                            mWaitForReceivingBadge = QBadgeView(mActivity)
                                .bindTarget(mHeaderView.findViewById<View>(R.id.waitForReceivingView) as TextView)
                                .setBadgeNumber(user.order_Uncollected ?: 0)
                                .setBadgeTextSize(11f, true)
                                .setBadgeBackground(
                                    ContextCompat.getDrawable(
                                        mActivity,
                                        R.drawable.shape_badge_background
                                    )
                                )
                        }
                        else
                        {
                            mWaitForReceivingBadge?.setBadgeNumber(
                                user.order_Uncollected ?: 0
                            )
                        }
                        if (mCommentBadge == null)
                        {
                            mCommentBadge = QBadgeView(mActivity)
                                .bindTarget(mHeaderView.findViewById<View>(R.id.commentView) as TextView)
                                .setBadgeNumber(user.order_comment ?: 0)
                                .setBadgeTextSize(11f, true)
                                .setBadgeBackground(
                                    ContextCompat.getDrawable(
                                        mActivity,
                                        R.drawable.shape_badge_background
                                    )
                                )
                        }
                        else
                        {
                            mCommentBadge?.setBadgeNumber(user.order_comment ?: 0)
                        }
                        // The grade is a string code. Code "1" and any unmatched value show the
                        // same label with the icon hidden, while codes "3" to "5" turn the chip
                        // icon on and set a grade-specific icon.
                        when (user.grade)
                        {
                            "1" -> {
                                requireView().findViewById<Chip>(R.id.memberView).text = "成为会员"
                                requireView().findViewById<Chip>(R.id.memberView).isChipIconVisible =
                                    false
                                requireView().findViewById<Chip>(R.id.memberView).setChipStrokeColorResource(
                                    R.color.color_FF86A1
                                )
                                requireView().findViewById<Chip>(R.id.memberView).setTextColor(
                                    resources.getColor(
                                        R.color.color_FF86A1
                                    )
                                )
                            }
                            "2" -> {
                                requireView().findViewById<Chip>(R.id.memberView).text = "普通会员"
                                requireView().findViewById<Chip>(R.id.memberView).isChipIconVisible =
                                    false
                                requireView().findViewById<Chip>(R.id.memberView).setChipStrokeColorResource(
                                    R.color.color_FF86A1
                                )
                                requireView().findViewById<Chip>(R.id.memberView).setTextColor(
                                    resources.getColor(
                                        R.color.color_FF86A1
                                    )
                                )

                            }
                            "3" -> {
                                requireView().findViewById<Chip>(R.id.memberView).text = "银卡会员"
                                requireView().findViewById<Chip>(R.id.memberView)
                                    .setChipIconResource(R.drawable.ic_silver_card_member)
                                requireView().findViewById<Chip>(R.id.memberView).isChipIconVisible =
                                    true
                                requireView().findViewById<Chip>(R.id.memberView).setChipStrokeColorResource(
                                    R.color.color_E1E1E1
                                )
                                requireView().findViewById<Chip>(R.id.memberView).setTextColor(
                                    resources.getColor(
                                        R.color.color_E1E1E1
                                    )
                                )
                            }
                            "4" -> {
                                requireView().findViewById<Chip>(R.id.memberView).text = "金卡会员"
                                requireView().findViewById<Chip>(R.id.memberView)
                                    .setChipIconResource(R.drawable.ic_gold_member)
                                requireView().findViewById<Chip>(R.id.memberView).isChipIconVisible =
                                    true
                                requireView().findViewById<Chip>(R.id.memberView).setChipStrokeColorResource(
                                    R.color.color_FFCC00
                                )
                            }
                            "5" -> {
                                requireView().findViewById<Chip>(R.id.memberView).text = "钻卡会员"
                                requireView().findViewById<Chip>(R.id.memberView)
                                    .setChipIconResource(R.drawable.ic_diamond_member_yellow)
                                requireView().findViewById<Chip>(R.id.memberView).isChipIconVisible =
                                    true
                            }
                            else -> {
                                requireView().findViewById<Chip>(R.id.memberView).text = "成为会员"
                                requireView().findViewById<Chip>(R.id.memberView).isChipIconVisible =
                                    false
                            }
                        }
                        // The like count is joined to a fixed prefix by string concatenation.
                        requireView().findViewById<Chip>(R.id.praiseCountView).text =
                            "获赞" + user.fabulous
                        // Rebuilds every row so the new mRightText values reach the screen; the
                        // row views are created anew rather than updated.
                        initItems()
                    }
                }
            })
            // First fetch of user data. setUserInfo calls getData again on every resume while the
            // user is logged in.
            mViewModel.getData()
        }
        // Opening messages goes through CommonUtils.requestUser with the navigation as its
        // callback, as most list rows below also do.
        requireView().findViewById<View>(R.id.messageView).setOnClickListener {
            CommonUtils.requestUser(mActivity) {
                startActivity(
                    Intent(
                        mActivity,
                        MessageActivity::class.java
                    )
                )
            }
        }
        // The membership chip opens its screen directly, without going through requestUser.
        requireView().findViewById<Chip>(R.id.memberView).setOnClickListener {
            startActivity(
                Intent(
                    mActivity,
                    UserMineLevelActivity::class.java
                )
            )
        }
        mHeaderView.findViewById<View>(R.id.orderView).setOnClickListener {
            startActivity(
                Intent(
                    mActivity,
                    OrderListActivity::class.java
                )
            )
        }
        // This shortcut and the one for waiting-for-receipt orders open the same list as the order
        // view, adding key_position 1 or 3. The comment shortcut opens a separate screen.
        mHeaderView.findViewById<TextView>(R.id.obligationView).setOnClickListener {
            startActivity(
                Intent(
                    mActivity,
                    OrderListActivity::class.java
                ).putExtra("key_position", 1)
            )
        }
        mHeaderView.findViewById<TextView>(R.id.waitForReceivingView).setOnClickListener {
            startActivity(
                Intent(
                    mActivity,
                    OrderListActivity::class.java
                ).putExtra("key_position", 3)
            )
        }
        mHeaderView.findViewById<TextView>(R.id.commentView).setOnClickListener {
            startActivity(Intent(mActivity, OrderWaitCommentListActivity::class.java))
        }
        // Fired through userTip, which the agreement row calls. The received tip is passed as
        // key_content to a web view with a fixed title.
        mViewModel.userTipEvent.observe(this, object : Observer<String>
        {
            override fun onChanged(tip: String?)
            {
                startActivity(
                    Intent(
                        mActivity,
                        WebViewActivity::class.java
                    )
                        .putExtra(
                            "KEY_TITLE",
                            "用户协议及隐私政策"
                        ).putExtra("key_content", tip)
                )
            }
        })
    }

    /**
     * Runs every time the user returns to this tab, so a login or logout made on another screen
     * shows up here.
     */
    override fun onResume()
    {
        super.onResume()
        setUserInfo()
    }

    /**
     * Rebuilds the container from scratch: the header first, then one inflated row per title. It
     * is called on first load and again on every user update.
     */
    private fun initItems()
    {
        // removeAllViews also detaches mHeaderView from the container. That is needed because
        // adding a view that still has a parent throws IllegalStateException.
        requireView().findViewById<LinearLayout>(R.id.itemContainerView).removeAllViews()
        requireView().findViewById<LinearLayout>(R.id.itemContainerView).addView(mHeaderView)
        // i indexes all four parallel lists. For example, i = 4 takes the title "银号子", the money
        // text stored at mRightText[4], and the background and icon at position 4.
        for ((i, text) in mTexts.withIndex())
        {
            val itemView = layoutInflater.inflate(R.layout.item_user_mine, null, false)
            itemView.findViewById<ImageView>(R.id.backgroundView).setImageResource(mBackgrounds[i])
            itemView.findViewById<TextView>(R.id.titleView).text = text
            itemView.findViewById<TextView>(R.id.titleView)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(mDrawables[i], 0, 0, 0)
            // A blank value hides the right text and shows the arrow; otherwise it is the reverse,
            // so each row shows exactly one of the two.
            if (mRightText[i].isNotBlank())
            {
                itemView.findViewById<TextView>(R.id.rightTextView).text = mRightText[i]
                itemView.findViewById<View>(R.id.rightTextView).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.rightAllowView).visibility = View.GONE
            }
            else
            {
                itemView.findViewById<View>(R.id.rightTextView).visibility = View.GONE
                itemView.findViewById<View>(R.id.rightAllowView).visibility = View.VISIBLE
            }
            // The click branches on the title captured for this row. Rows 0 to 6 go through
            // requestUser, row 7 dials the hotline, row 9 asks the view model, and rows 8 and 10
            // open their screens directly.
            itemView.setOnClickListener {
                when (text)
                {
                    "我的秀啦" ->
                    {
                        CommonUtils.requestUser(mActivity) {
                            startActivity(
                                Intent(
                                    mActivity,
                                    UserShowListActivity::class.java
                                )
                            )
                        }
                    }
                    "我的帖子" ->
                    {
                        CommonUtils.requestUser(mActivity) {
                            startActivity(
                                Intent(
                                    mActivity,
                                    YouAndMeMineActivity::class.java
                                )
                            )
                        }
                    }
                    "我的收藏" ->
                    {
                        CommonUtils.requestUser(mActivity) {
                            startActivity(
                                Intent(
                                    mActivity,
                                    UserCollectActivity::class.java
                                )
                            )
                        }
                    }
                    "优惠券" ->
                    {
                        CommonUtils.requestUser(mActivity) {
                            startActivity(
                                Intent(
                                    mActivity,
                                    UserCouponListActivity::class.java
                                )
                            )
                        }
                    }
                    "银号子" ->
                    {
                        CommonUtils.requestUser(mActivity) {
                            startActivity(
                                Intent(
                                    mActivity,
                                    UserSilverActivity::class.java
                                )
                            )
                        }
                    }
                    "地址管理" ->
                    {
                        CommonUtils.requestUser(mActivity) {
                            startActivity(
                                Intent(
                                    mActivity,
                                    AddressSelectActivity::class.java
                                )
                            )
                        }
                    }
                    "足迹" ->
                    {
                        CommonUtils.requestUser(mActivity) {
                            startActivity(
                                Intent(
                                    mActivity,
                                    UserBrowseHistoryActivity::class.java
                                )
                            )
                        }
                    }
                    "在线客服" ->
                    {
                        // Reads mRightText when the row is tapped, so the hotline from the latest
                        // update is used. IntentUtils.getDialIntent builds a dial intent, which
                        // leaves placing the call to the dialer.
                        if (mRightText[i].isNotBlank())
                        {
                            startActivity(
                                IntentUtils.getDialIntent(
                                    mRightText[i]
                                )
                            )
                        }
                    }
                    "意见反馈" ->
                    {
                        startActivity(
                            Intent(
                                mActivity,
                                FeedbackActivity::class.java
                            )
                        )
                    }
                    "用户协议及隐私政策" ->
                    {
                        // Does not open anything itself; the userTipEvent observer set up in
                        // onActivityCreated opens the page when the view model posts the tip.
                        mViewModel.userTip()
                    }
                    "关于我们" ->
                    {
                        startActivity(
                            Intent(
                                mActivity,
                                AboutUsActivity::class.java
                            )
                        )
                    }
                }
            }
            requireView().findViewById<LinearLayout>(R.id.itemContainerView).addView(itemView)
        }
    }

    /**
     * When logged in, fills the name and avatar from the stored user and starts a fetch. When
     * logged out, shows a login prompt and posts an empty User to reset the badges and counts.
     */
    private fun setUserInfo()
    {
        // Both header backgrounds are cleared to transparent on every call.
        requireView().findViewById<ConstraintLayout>(R.id.ConstraintLayout)
            .setBackgroundColor(Color.TRANSPARENT)
        requireView().findViewById<ImageView>(R.id.iv_bg).setBackgroundColor(Color.TRANSPARENT)
        // If the login check passes but no stored user exists, the name and avatar stay as they
        // were, yet getData still runs.
        if (CommonUtils.isLogin())
        {
            val user = CommonUtils.user()
            if (user != null)
            {
                GlideUtils.displayAvatar(
                    mRequests,
                    user.avatar,
                    requireView().findViewById<View>(R.id.headImageView) as RoundedImageView
                )
                requireView().findViewById<TextView>(R.id.nameView).text = user.nickname
                requireView().findViewById<RoundedImageView>(R.id.headImageView)
                    .setOnClickListener {
                        startActivity(
                            Intent(
                                mActivity,
                                UserMineInfoActivity::class.java
                            )
                        )
                    }
                requireView().findViewById<TextView>(R.id.nameView).setOnClickListener {
                    startActivity(
                        Intent(
                            mActivity,
                            UserMineInfoActivity::class.java
                        )
                    )
                }
            }
            mViewModel.getData()
        }
        else
        {
            GlideUtils.displayAvatar(
                mRequests,
                "",
                requireView().findViewById<View>(R.id.headImageView) as RoundedImageView
            )
            requireView().findViewById<TextView>(R.id.nameView).text = "点击登录"
            // When logged out, tapping the avatar or the name calls requestUser with an empty
            // callback, so this fragment takes no further step afterwards.
            requireView().findViewById<RoundedImageView>(R.id.headImageView).setOnClickListener {
                CommonUtils.requestUser(
                    mActivity
                ) { }
            }
            requireView().findViewById<TextView>(R.id.nameView).setOnClickListener {
                CommonUtils.requestUser(
                    mActivity
                ) { }
            }
            // postValue delivers the User on the main thread later. The observer, if it was added
            // under MainActivity, then sets every badge and row text from this User's values and
            // rebuilds the rows. It also copies this User's hotline into any stored user.
            mViewModel.userData.postValue(
                User(
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    0L,
                    0,
                    "",
                    "",
                    0,
                    0,
                    0,
                    0,
                    0
                )
            )
        }
    }
}
