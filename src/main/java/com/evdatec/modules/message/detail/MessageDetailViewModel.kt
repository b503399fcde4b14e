/*
 * View model for the detail screen; adds nothing to BaseViewModel.
 */
package com.evdatec.modules.message.detail

import android.app.Application
import com.evdatec.base.BaseViewModel

class  MessageDetailViewModel(
    context: Application
) :BaseViewModel(context) {

}
