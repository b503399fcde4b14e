/*
 * Plain Dialog in the app's dialog theme that only shows the progress layout.
 */
package com.evdatec.dialog

import android.app.Dialog
import android.content.Context
import com.evdatec.R

class BaseProgressDialog(context: Context) : Dialog(context, R.style.AppTheme_Dialog) {

    init {
        setContentView(R.layout.base_progress_dialog)
    }

}
