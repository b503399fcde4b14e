package com.evdatec.data.bean

/**
 * 规则
 *
 */
data class Rule(
    val content: String?
)
