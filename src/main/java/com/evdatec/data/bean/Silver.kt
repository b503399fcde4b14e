/*
 * Pairs a nullable money total with a nullable list of SilverItem log entries.
 */
package com.evdatec.data.bean

data class Silver(
    val money: Int? = 0,
    val log: List<SilverItem>? = arrayListOf()
)
