package com.evdatec.modules

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.evdatec.R
import com.evdatec.VALUE_BOTTOM_POSITION_HOME
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.modules.main.MainActivity
import com.evdatec.utils.GlideUtils
import kotlinx.android.synthetic.main.activity_start.*

/**
 * 启动页：广告图 + 隐私协议弹窗
 */
class StartActivity : BaseViewModelActivity<StartViewModel>(StartViewModel::class.java) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)

        // Only the first advert is shown.
        mViewModel.advertData.observe(this, Observer {
            GlideUtils.display(mRequests, it?.firstOrNull(), advertView)
        })
        // The agreement text arrives after the privacy-policy link is tapped.
        mViewModel.userTipEvent.observe(this, Observer {
            startActivity(
                Intent(this, WebViewActivity::class.java)
                    .putExtra("KEY_TITLE", "隐私政策")
                    .putExtra("key_content", it ?: "")
            )
        })

        val dialog = ProtocolDiaolg(this)
        // Back would only hide the dialog and leave this page stuck, so it must be answered.
        dialog.setCancelable(false)
        // One listener gets all three clicks; they are told apart by view id.
        dialog.setOnclickListener(View.OnClickListener {
            when (it.id) {
                R.id.tv_message_PrivacyPolicy -> mViewModel.userTip()
                R.id.tv_message_cancel -> {
                    dialog.dismiss()
                    finish()
                }
                R.id.tv_message_confirm -> {
                    dialog.dismiss()
                    startActivity(
                        Intent(this, MainActivity::class.java).putExtra("key_bottom_select_position", VALUE_BOTTOM_POSITION_HOME)
                    )
                    finish()
                }
            }
        })
        dialog.show()
        mViewModel.getData()
    }
}
