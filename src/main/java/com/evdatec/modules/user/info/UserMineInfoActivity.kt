/*
 * Shows the user's profile fields from UserMineInfoViewModel and lets each field be edited.
 * onCreate attaches observers first and only then calls getData and isLogin, so whatever those
 * calls publish reaches views that are already listening. Each userData emission fills the avatar,
 * nickname, gender, birthday and slogan views and re-binds the field click handlers. Nickname and
 * slogan edits go to separate screens and come back through onActivityResult, while gender,
 * birthday and avatar use pickers; every edit ends in a view model edit call. Logout asks for
 * confirmation first, and the view model's events control whether the logout button is shown and
 * when to open MainActivity.
 */
package com.evdatec.modules.user.info

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import cn.qqtheme.framework.picker.DatePicker
import cn.qqtheme.framework.picker.SinglePicker
import com.blankj.utilcode.util.LogUtils
import com.evdatec.R
import com.evdatec.REQUEST_CODE_NICK_NAME
import com.evdatec.REQUEST_CODE_SLOGAN
import com.evdatec.RESULT_CODE_NICK_NAME
import com.evdatec.RESULT_CODE_SLOGAN
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.dialog.BaseDialog
import com.evdatec.ext.setupActionBar
import com.evdatec.modules.main.MainActivity
import com.evdatec.modules.user.mine.OutDiaolg
import com.evdatec.modules.user.nickname.UserNickNameActivity
import com.evdatec.modules.user.signature.UserSignatureActivity
import com.evdatec.utils.GlideEngine
import com.evdatec.utils.GlideUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.makeramen.roundedimageview.RoundedImageView
import java.util.Calendar

class UserMineInfoActivity : BaseViewModelActivity<UserMineInfoViewModel>(UserMineInfoViewModel::class.java) {

    /**
     * Built once in onCreate and made non-cancelable, so the only way to close it is its own click
     * listener, which just dismisses it; TextView_out shows it.
     */
    private var outDiaolg: OutDiaolg? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_mine_info)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupActionBar(toolbar) {}
        outDiaolg = OutDiaolg(this)
        outDiaolg?.setCancelable(false)
        outDiaolg?.setOnclickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                outDiaolg?.dismiss()
            }
        })
        findViewById<TextView>(R.id.TextView_out).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                outDiaolg?.show()
            }
        })
        // Runs on every userData emission. The container click handlers are bound even when user
        // is null, so the fields become clickable once the first emission arrives, whatever its
        // value.
        mViewModel.userData.observe(this, { user ->
            if (user != null) {
                findViewById<RoundedImageView>(R.id.avatarView).let {
                    GlideUtils.displayAvatar(mRequests, user.avatar, it)
                }
                findViewById<TextView>(R.id.nickNameView).let {
                    it.text = user.nickname
                }
                findViewById<TextView>(R.id.genderView).let {
                    it.text = user.sexShow()
                }
                findViewById<TextView>(R.id.birthdayView).let {
                    it.text = user.birthday
                }
                findViewById<TextView>(R.id.sloganView).let {
                    it.text = user.slogan
                }
            }
            findViewById<RelativeLayout>(R.id.nickNameContainerView).setOnClickListener {
                startActivityForResult(Intent(this, UserNickNameActivity::class.java), REQUEST_CODE_NICK_NAME)
            }
            findViewById<LinearLayout>(R.id.sloganContainerView).setOnClickListener {
                startActivityForResult(Intent(this, UserSignatureActivity::class.java), REQUEST_CODE_SLOGAN)
            }
            findViewById<RelativeLayout>(R.id.genderContainerView).setOnClickListener {
                // The picker offers the two label strings, and the picked string itself, not its
                // index, is passed to editGender.
                SinglePicker(this, arrayListOf("男", "女")).let { picker ->
                    picker.setCancelTextColor(ContextCompat.getColor(this, R.color.color_999999))
                    picker.setSubmitTextColor(ContextCompat.getColor(this, R.color.color_ff3660))
                    picker.setContentPadding(20, 20)
                    picker.setTextColor(ContextCompat.getColor(this, R.color.color_333333))
                    picker.setPressedTextColor(ContextCompat.getColor(this, R.color.color_333333))
                    picker.setTopLineColor(ContextCompat.getColor(this, R.color.color_E5E5E5))
                    picker.setDividerColor(ContextCompat.getColor(this, R.color.color_E5E5E5))
                    picker.setSubmitText("完成")
                    picker.setCancelText("取消")
                    picker.show()
                    picker.setOnItemPickListener { _, item ->
                        mViewModel.editGender(item)
                    }
                }
            }
            findViewById<RelativeLayout>(R.id.birthdayContainerView).setOnClickListener {
                // One Calendar instance sets all three bounds. The range runs from the same month
                // and day 100 years back up to today, and today is preselected. Calendar.MONTH is
                // zero-based, so each month value gets +1; for example, index 2 is passed as 3.
                Calendar.getInstance().let { calendar ->
                    DatePicker(this).let { picker ->
                        picker.setRangeStart(
                            calendar.get(Calendar.YEAR) - 100,
                            calendar.get(Calendar.MONTH) + 1,
                            calendar.get(Calendar.DAY_OF_MONTH)
                        )
                        picker.setRangeEnd(
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH) + 1,
                            calendar.get(Calendar.DAY_OF_MONTH)
                        )
                        picker.setSelectedItem(
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH) + 1,
                            calendar.get(Calendar.DAY_OF_MONTH)
                        )
                        picker.setCancelTextColor(ContextCompat.getColor(this, R.color.color_999999))
                        picker.setSubmitTextColor(ContextCompat.getColor(this, R.color.color_ff3660))
                        picker.setContentPadding(20, 20)
                        picker.setTextColor(ContextCompat.getColor(this, R.color.color_999999))
                        picker.setPressedTextColor(ContextCompat.getColor(this, R.color.color_333333))
                        picker.setTopLineColor(ContextCompat.getColor(this, R.color.color_E5E5E5))
                        picker.setDividerColor(ContextCompat.getColor(this, R.color.color_E5E5E5))
                        picker.setSubmitText("完成")
                        picker.setCancelText("取消")
                        picker.show()
                        picker.setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener {
                            // The picker's year, month and day strings are joined with hyphens in
                            // that order, in whatever format the picker returns them, and the
                            // result is logged and passed to editBirthday.
                            override fun onDatePicked(year: String, month: String, day: String) {
                                LogUtils.e("$year-$month-$day")
                                mViewModel.editBirthday("$year-$month-$day")
                            }
                        })
                    }
                }
            }
            findViewById<RelativeLayout>(R.id.avatarContainerView).setOnClickListener {
                openPictureChoose()
            }
        })
        // Requested only after the userData observer is attached, so the result is rendered and
        // the field click handlers get bound.
        mViewModel.getData()
        findViewById<TextView>(R.id.logoutView).setOnClickListener {
            // The dialog is created fresh on each tap. logout runs only from the sure button,
            // which then dismisses the dialog itself.
            BaseDialog().setContent("确定要退出登录吗").let { dialog ->
                dialog.setSureButtonOnClickListener {
                    mViewModel.logout()
                    dialog.dismiss()
                }
                dialog.show(supportFragmentManager, "")
            }
        }

        // The flag is read through contentIfNotHandled; when that yields null, the button's
        // visibility is left unchanged.
        mViewModel.logoutVisibilityEvent.observe(this) { event ->
            event.contentIfNotHandled?.let { visibility ->
                findViewById<TextView>(R.id.logoutView).apply {
                    this.visibility = if (visibility) View.VISIBLE else View.GONE
                }
            }
        }
        //跳转到首页，并带上底部选中位置
        mViewModel.toMainActivity.observe(this) { position ->
            startActivity(Intent(this, MainActivity::class.java).also {
                // Tells MainActivity which bottom tab to select, using the position emitted by the
                // view model.
                it.putExtra("key_bottom_select_position", position)
            })
        }

        // Called last, after the logoutVisibilityEvent and toMainActivity observers are in place,
        // so any event it triggers is observed.
        mViewModel.isLogin()
    }

    /**
     * Holds the last gallery result so that openPictureChoose can pass it to selectionMedia and a
     * reopened gallery shows the previous choice as selected.
     */
    private var mSelectedMedia = listOf<LocalMedia>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Branches on resultCode first. RESULT_OK is only acted on for the gallery request, while
        // the nickname and signature screens are told apart by their own result codes, whatever
        // request code they came back under.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    PictureConfig.CHOOSE_REQUEST -> {
                        PictureSelector.obtainMultipleResult(data).let {
                            mSelectedMedia = it
                        }
                        // The gallery is limited to one image with compression on, so the first
                        // entry's compressPath is sent as the new avatar.
                        mViewModel.editAvatar(mSelectedMedia[0].compressPath)
                    }
                }
            }
            //昵称页返回的结果码
            RESULT_CODE_NICK_NAME -> {
                // If data or the extra is missing, no edit is made and the nickname stays as it
                // was.
                data?.getStringExtra("key_content")?.let {
                    mViewModel.editNickName(it)
                }
            }
            //签名页返回的结果码
            RESULT_CODE_SLOGAN -> {
                // Unlike the nickname branch, a missing extra becomes an empty string and is still
                // sent, so editSignature always runs for this result code.
                val content = data?.getStringExtra("key_content") ?: ""
                mViewModel.editSignature(content)
            }
        }
    }

    /**
     * Opens an image-only gallery that allows one selection, compresses the result and loads
     * thumbnails through GlideEngine. The picked media comes back in onActivityResult under
     * PictureConfig.CHOOSE_REQUEST.
     */
    private fun openPictureChoose() {
        PictureSelector.create(this@UserMineInfoActivity)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(1)
            .compress(true)
            .loadImageEngine(GlideEngine.createGlideEngine())
            .selectionMedia(mSelectedMedia)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }
}
