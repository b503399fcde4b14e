/*
 * A quantity stepper: it inflates a layout holding a minus button, a plus button and a text field.
 * Each button reads the current count from the field and writes back one less or one more through
 * setNumber. setNumber clamps the value at zero and then notifies an optional listener with the
 * new and old counts.
 */
package com.evdatec.view

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.evdatec.R
import com.evdatec.utils.TrimInputFilter

class CartNumberView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,defStyleAttr: Int = 0) : LinearLayout(context, attrs,defStyleAttr) {

    interface OnNumberChangeListener{
        fun change(number: Int,oldNumber: Int)
    }

    private var mOnNumberChangeListener: OnNumberChangeListener? = null

    fun setOnNumberChangeListener(listener: OnNumberChangeListener?){
        mOnNumberChangeListener = listener
    }

    init {
        addView(View.inflate(context, R.layout.cart_number_view, null))
        findViewById<ImageView>(R.id.delView).setOnClickListener {
            val num = getNumber()
            setNumber(num - 1,num)
        }
        findViewById<ImageView>(R.id.addView).setOnClickListener {
            val num = getNumber()
            setNumber(num + 1,num)
        }
        findViewById<EditText>(R.id.numberView).filters = arrayOf<InputFilter>(TrimInputFilter())
        // Because the field cannot take focus, the user cannot type into it; only the buttons or
        // setNumber change the count.
        findViewById<EditText>(R.id.numberView).isFocusable = false
        findViewById<EditText>(R.id.numberView).setSelection(findViewById<EditText>(R.id.numberView).text.length)
    }

    /**
     * The listener fires even when nothing changes. For example, pressing minus at 0 calls
     * setNumber(-1, 0), which shows 0 and reports change(0, 0).
     */
    fun setNumber(number: Int, oldNumber: Int){
        var number: Int = number
        if (number < 0)
            number = 0
        findViewById<EditText>(R.id.numberView).setText(number.toString())
        mOnNumberChangeListener?.change(number,oldNumber)
    }

    fun getNumber(): Int{
        // Parses the field text as the count; the fallback of 0 applies only when the text is
        // null.
        return findViewById<EditText>(R.id.numberView).text?.toString()?.toInt() ?: 0
    }

    fun getNumberView(): EditText{
        return findViewById<EditText>(R.id.numberView)
    }
}
