/*
 * Displays the user's level screen from UserMineLevelViewModel. onCreate subscribes to gradeData
 * and ruleData before calling getData, so values posted by the background load reach observers
 * already tied to this activity's lifecycle.
 */
package com.evdatec.modules.user.level

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import com.evdatec.R
import com.evdatec.base.BaseViewModelActivity
import com.evdatec.ext.setupActionBar
import com.evdatec.modules.WebViewActivity

class UserMineLevelActivity : BaseViewModelActivity<UserMineLevelViewModel>(UserMineLevelViewModel::class.java) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_mine_level)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        setupActionBar(toolbar) {}

        mViewModel.gradeData.observe(this, Observer {
            // A null grade leaves the level and tip views as the layout set them.
            it ?: return@Observer
            findViewById<TextView>(R.id.levelView).text = it.getGradeText()
            findViewById<TextView>(R.id.levelTipView).text = it.getGradeTipText()
        })

        mViewModel.ruleData.observe(this, Observer { rule ->
            findViewById<RelativeLayout>(R.id.ruleContainerView).setOnClickListener {
                startActivity(Intent(this@UserMineLevelActivity, WebViewActivity::class.java).putExtra("KEY_TITLE", "规则说明").putExtra("key_content", rule?.content))
            }
        })

        mViewModel.getData()

    }
}
