/*
 * Shows the about-us text: the screen observes the view model's aboutUs data, then asks it to
 * load, and each result is rendered as HTML in the WebView.
 */
package com.evdatec.modules

import android.os.Bundle
import androidx.lifecycle.Observer
import com.evdatec.R
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.ext.setupActionBar
import kotlinx.android.synthetic.main.about_us_activity.*

/**
 * 关于我们
 */
class AboutUsActivity : BaseViewModelActivity<AboutUsViewModel>(AboutUsViewModel::class.java) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.about_us_activity)
        setupActionBar(toolbar) {}

        // content is HTML.
        mViewModel.aboutUs.observe(this, Observer {
            // A null result or null content loads an empty page instead of failing.
            webView.loadDataWithBaseURL(null, it?.content ?: "", "text/html", "utf-8", null)
        })
        mViewModel.getData()
    }
}
