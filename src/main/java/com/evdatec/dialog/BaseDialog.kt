/*
 * Shows a two-button confirm dialog as a DialogFragment. Callers chain the setters, which store
 * text, listeners and the auto-close flag in fields, then show it. onViewCreated copies the stored
 * text into the layout and wires both buttons, so setters called after that do not change what is
 * shown. Each button runs its listener first and dismisses only afterwards, when auto-close is on.
 */
package com.evdatec.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.evdatec.R

class BaseDialog : DialogFragment() {

    private var mSureButtonOnClickListener: View.OnClickListener? = null

    private var mCancelButtonOnClickListener: View.OnClickListener? = null

    /**
     * When false, neither button closes the dialog, so a listener has to call dismiss.
     */
    private var mAutoClose = true

    private var mContent = ""
    private var mSureButtonText = "确定"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_base, container, false)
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
            // The listener gets the sure button view, found again from the root view.
            mSureButtonOnClickListener?.onClick(requireView().findViewById<TextView>(R.id.sureButtonView))
            if (mAutoClose) {
                dismiss()
            }
        }
    }

    fun setSureButtonOnClickListener(listener: View.OnClickListener?): BaseDialog {
        mSureButtonOnClickListener = listener
        return this
    }

    fun setCancelButtonOnClickListener(listener: View.OnClickListener?): BaseDialog {
        mCancelButtonOnClickListener = listener
        return this
    }

    fun setAutoClose(autoClose: Boolean): BaseDialog {
        mAutoClose = autoClose
        return this
    }

    fun setContent(content: String?): BaseDialog {
        // Null becomes an empty string, so the content view never gets null.
        mContent = content ?: ""
        return this
    }

    fun setSureButtonText(text: String): BaseDialog {
        mSureButtonText = text
        return this
    }

}
