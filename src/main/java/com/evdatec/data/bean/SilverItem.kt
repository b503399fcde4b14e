/*
 * Holds one log entry whose showNumber prefixes its number with a sign chosen by type.
 */
package com.evdatec.data.bean

data class SilverItem(
        val id: Long? = 0,
        val content: String? = "",
        val number: Int? = 0,
        val type: Int? = 0,
        val time: String? = "") {

    fun showNumber(): String {
        // Type 0 gives "-5" for number 5, while null or any other type gives "+5"; a null number
        // prints as "null".
        return if (type!=null&&type == 0) {
            "-$number"
        } else {
            "+$number"
        }
    }
}
