/*
 * Shows HTML passed in the intent in a WebView, with an optional toolbar title, both read from
 * string extras in onCreate.
 */
package com.evdatec.modules

import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.evdatec.R
import com.evdatec.base.BaseActivity
import com.evdatec.ext.setupActionBar

class WebViewActivity:BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_view_activity)
        findViewById<Toolbar>(R.id.toolbar).apply {
            setupActionBar(this){}
        }

        intent?.apply {
            // The extra keys differ in case, key_content versus KEY_TITLE, so callers must use
            // exactly these strings.
            val content: String = getStringExtra("key_content")
            if (content.isNotBlank()){
                // A null base URL and null history URL load the markup as given, with UTF-8
                // encoding.
                findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null,content,"text/html","utf-8", null);
            }

            val title: String = getStringExtra("KEY_TITLE")
            if (title.isNotBlank()){
                findViewById<TextView>(R.id.toolbarTitleView).text = title
            }
        }

    }
}
