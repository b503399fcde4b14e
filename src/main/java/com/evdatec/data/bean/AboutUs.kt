package com.evdatec.data.bean

/**
 * 关于我们
 */
data class AboutUs(
    var content: String? = "" // 内容（HTML）
)
