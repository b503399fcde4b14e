/*
 * Asks before a video plays on a non-wifi network, with a checkbox the caller can read. The
 * setters store text, listeners and the auto-close flag and return the dialog for chaining.
 * onViewCreated then puts the text into the layout and attaches the button handlers, so values set
 * after that do not reach the screen. Each button calls its listener before any dismiss, so a
 * listener can still read the checkbox. isChecked works only while the view exists.
 */
package com.evdatec.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.DialogFragment
import com.evdatec.R

class NotWifiPlayVideoDialog : DialogFragment() {

    private var mSureButtonOnClickListener: View.OnClickListener? = null

    private var mCancelButtonOnClickListener: View.OnClickListener? = null

    private var mAutoClose = true

    /**
     * Default prompt, used when setContent is never called.
     */
    private var mContent = "您正在使用非 wifi 网络，播放会耗费流量，继续观看吗？"
    private var mSureButtonText = "确定"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_not_wifi_play_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val contentView = requireView().findViewById<TextView>(R.id.contentView)
        contentView.text = mContent
        val sureButtonView = requireView().findViewById<TextView>(R.id.sureButtonView)
        sureButtonView.text = mSureButtonText

        requireView().findViewById<TextView>(R.id.cancelButtonView).setOnClickListener {
            mCancelButtonOnClickListener?.onClick(it)
            if (mAutoClose) {
                dismiss()
            }

        }
        requireView().findViewById<TextView>(R.id.sureButtonView).setOnClickListener {
            // The sure listener gets the sure button view, found again from the root view.
            mSureButtonOnClickListener?.onClick(requireView().findViewById<TextView>(R.id.sureButtonView))
            if (mAutoClose) {
                dismiss()
            }
        }
    }

    fun setSureButtonOnClickListener(listener: View.OnClickListener?): NotWifiPlayVideoDialog {
        mSureButtonOnClickListener = listener
        return this
    }

    fun setCancelButtonOnClickListener(listener: View.OnClickListener?): NotWifiPlayVideoDialog {
        mCancelButtonOnClickListener = listener
        return this
    }

    fun setAutoClose(autoClose: Boolean): NotWifiPlayVideoDialog {
        mAutoClose = autoClose
        return this
    }

    fun setContent(content: String?): NotWifiPlayVideoDialog {
        // Passing null replaces the default prompt with empty text rather than keeping it.
        mContent = content ?: ""
        return this
    }

    fun setSureButtonText(text: String): NotWifiPlayVideoDialog {
        mSureButtonText = text
        return this
    }

    /**
     * Reads the checkbox from the live view. requireView throws if there is no view yet or any
     * more, so call it from a button listener or while the dialog is shown.
     */
    fun isChecked(): Boolean {
        return requireView().findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked
    }

}
