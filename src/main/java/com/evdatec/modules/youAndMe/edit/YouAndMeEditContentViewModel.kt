/*
 * View model for the content editor, adding nothing to BaseViewModel.
 */
package com.evdatec.modules.youAndMe.edit

import android.app.Application

import com.evdatec.base.BaseViewModel

class YouAndMeEditContentViewModel(context: Application) : BaseViewModel(context) {

}
