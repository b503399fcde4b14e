/*
 * Shows a feedback form whose toolbar right button passes the typed text to FeedbackViewModel,
 * then shows a toast and closes once the view model posts to feedbackOk. A counter beside the text
 * field tracks the typed length against a fixed limit.
 */
package com.evdatec.modules.common

import android.os.Bundle
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ToastUtils
import com.evdatec.R
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.ext.addTextLengthChangedListener
import com.evdatec.ext.setupActionBar
import kotlinx.android.synthetic.main.feedback_activity.*

/**
 * 意见反馈
 */
class FeedbackActivity : BaseViewModelActivity<FeedbackViewModel>(FeedbackViewModel::class.java) {

    companion object {
        /**
         * Maximum length shown in the counter and passed to the length listener.
         */
        const val EDIT_TEXT_COUNT = 200
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.feedback_activity)

        setupActionBar(toolbar) {
            toolbarRight.setOnClickListener {
                mViewModel.feedback(editText.text.toString())
            }
        }

        // Sets the counter's starting text, for example "0/200".
        editCountView.text = "0/$EDIT_TEXT_COUNT"

        // Any value posted here counts as success.
        mViewModel.feedbackOk.observe(this, Observer {
            ToastUtils.showLong("反馈成功")
            finish()
        })

        editText.addTextLengthChangedListener(editCountView, EDIT_TEXT_COUNT)
    }
}
