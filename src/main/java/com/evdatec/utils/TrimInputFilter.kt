package com.evdatec.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Drops whitespace typed or pasted into the field; other input is kept as it is.
 */
class TrimInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val input = source.subSequence(start, end)
        // null keeps the input unchanged
        return if (input.any { it.isWhitespace() }) input.filterNot { it.isWhitespace() } else null
    }
}
