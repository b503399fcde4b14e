/*
 * A bottom-anchored dialog where the user picks one product spec and a quantity. Specs come from
 * the arguments under KEY_CONTENT. onActivityCreated adds one chip per spec to chipGroup and
 * preselects the first. A tap restyles the previous chip as unselected and then the new one as
 * selected, which keeps mSelectedSpecView and mSelectedSpec in step. The caller registers a
 * confirm listener and reads getSpec and getNumber, which both need the created view.
 */
package com.evdatec.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.evdatec.KEY_CONTENT
import com.evdatec.R
import com.evdatec.data.bean.GoodDetail
import com.evdatec.view.CartNumberView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.jakewharton.rxbinding2.view.RxView
import java.util.concurrent.TimeUnit

class SkuDialog: DialogFragment() {

    /**
     * This is the chip that currently has the selected style. unSelectChip reverts only this one,
     * so it must track the last chip passed to selectChip.
     */
    private var mSelectedSpecView: Chip? = null

    private var mSpecs: ArrayList<GoodDetail.Spec>? = null

    /**
     * Stays null when there are no arguments or the spec list is empty, and getSpec then returns
     * null.
     */
    private var mSelectedSpec: GoodDetail.Spec? = null

    /**
     * Read on every confirm click, so a listener set after the dialog is shown still takes effect.
     */
    private var mSureButtonOnClickListener: View.OnClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_sku,container,false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val bundle = arguments
        if(bundle != null) {
            // When arguments exist they must hold the spec list under KEY_CONTENT, because this
            // cast to a non-null list has no fallback.
            mSpecs = bundle.getParcelableArrayList<GoodDetail.Spec>(KEY_CONTENT) as ArrayList<GoodDetail.Spec>

            mSpecs!!.forEachIndexed { index, spec ->

                val itemView = layoutInflater.inflate(R.layout.sku_spec_item, null, false)
                val specView = itemView.findViewById<Chip>(R.id.specView)
                specView.text = spec.name

                // Unselecting before selecting keeps exactly one chip styled as selected. The
                // handler sits on the inflated item view rather than on the chip.
                itemView.setOnClickListener {
                    val activity = activity
                    if (activity != null) {
                        unSelectChip(activity)
                        selectChip(activity,specView, spec)
                    }
                }
                // requireView works here because onActivityCreated runs after onCreateView has
                // returned the layout.
                val chipGroup = requireView().findViewById<ChipGroup>(R.id.chipGroup)
                chipGroup.addView(itemView)

                val activity = activity
                // The first spec is chosen without a tap: for specs [A, B], A is highlighted and
                // mSelectedSpec is A.
                if (activity != null && index == 0) {
                    selectChip(activity,specView, spec)
                }
            }
        }

        // throttleFirst passes the first click and drops others for 300 ms. Taps at 0, 100 and 350
        // ms reach the listener at 0 and 350.
        RxView.clicks(requireView().findViewById<TextView>(R.id.sureButtonView)).throttleFirst(300, TimeUnit.MILLISECONDS).subscribe {
            mSureButtonOnClickListener?.onClick(requireView().findViewById<TextView>(R.id.sureButtonView))
        }
    }

    /**
     * Applies the highlight colours and a 1dp stroke, and records this chip and its spec as the
     * current selection.
     */
    internal fun selectChip(activity: FragmentActivity, specView: Chip, spec:GoodDetail.Spec) {
        specView.setTextColor(ContextCompat.getColor(activity, R.color.color_ff3660))
        specView.setChipStrokeColorResource(R.color.color_ff3660)
        specView.setChipBackgroundColorResource(R.color.color_FFF5F7)
        specView.chipStrokeWidth = resources.getDimension(R.dimen.dp_1)
        mSelectedSpecView = specView
        mSelectedSpec = spec
    }

    /**
     * Restores the neutral colours and a zero stroke on the previously selected chip, and does
     * nothing if none exists. mSelectedSpec is left as is because selectChip overwrites it next.
     */
    internal fun unSelectChip(activity: FragmentActivity) {
        mSelectedSpecView?.setTextColor(ContextCompat.getColor(activity, R.color.color_333333))
        mSelectedSpecView?.setChipStrokeColorResource(R.color.color_333333)
        mSelectedSpecView?.setChipBackgroundColorResource(R.color.color_f5f5f5)
        mSelectedSpecView?.chipStrokeWidth = resources.getDimension(R.dimen.dp_0)
    }

    /**
     * The dialog window exists by onStart. It gets a transparent background and is pinned to the
     * bottom at full width and content height.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog?.window!!
        window.setBackgroundDrawable(ColorDrawable(0))
        val dm = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(dm)
        val params: WindowManager.LayoutParams = window.attributes
        params.gravity = Gravity.BOTTOM
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = params
    }

    /**
     * Returns this so the dialog can be configured in a chain.
     */
    fun setSureButtonOnClickListener(listener: View.OnClickListener?): SkuDialog {
        mSureButtonOnClickListener = listener
        return this
    }

    fun getSpec(): GoodDetail.Spec? = mSelectedSpec

    /**
     * Like setNumber, this reads CartNumberView, so it only works after the view is created.
     */
    fun getNumber(): Int? = requireView().findViewById<CartNumberView>(R.id.cartNumberView).getNumber()

    fun setNumber(number: Int) = requireView().findViewById<CartNumberView>(R.id.cartNumberView).setNumber(number,0)

}
