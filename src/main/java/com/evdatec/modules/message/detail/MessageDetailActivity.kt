/*
 * Shows one Message passed in the "detail" extra: start builds the Intent, and onCreate reads the
 * extra back to fill the title, time and web views. The view model class is only handed to the
 * base class here.
 */
package com.evdatec.modules.message.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.evdatec.R
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.data.bean.Message
import com.evdatec.ext.setupActionBar
import com.evdatec.utils.CommonUtils

class  MessageDetailActivity   : BaseViewModelActivity<MessageDetailViewModel>(
        MessageDetailViewModel::class.java
) {

    companion object {
        /**
         * Puts the Message under the "detail" key, the same key onCreate reads back as a
         * Parcelable.
         */
        fun start(context: Context, message: Message) {
            context.startActivity(Intent(context, MessageDetailActivity::class.java).putExtra("detail", message))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_detail)
        setupActionBar(findViewById<Toolbar>(R.id.toolbar)) {}

        intent?.run {
            // The !! throws when the extra is missing; start always supplies it.
            val detail = getParcelableExtra<Message>("detail")!!
            findViewById<TextView>(R.id.titleView).text = detail.title
            findViewById<TextView>(R.id.timeView).text = detail.push_time
            // A null content falls back to an empty string rather than failing.
            CommonUtils.loadHtmlText(findViewById<WebView>(R.id.webView), detail.content ?: "")
        }
    }
}
