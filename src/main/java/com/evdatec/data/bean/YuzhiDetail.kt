package com.evdatec.data.bean

/**
 * Unlike Yuzhi, comment_number and look_number are non-null, look_number defaults to "0", content
 * must be non-null, and account is added.
 */
data class YuzhiDetail(
    var avatar: String? = "",
    var comment_number: Int = 0,
    var id: Long = 0,
    var look_number: String = "0",
    var nickname: String? = "",
    var content: List<YuzhiInfo>,
    var time: String?="",
    var title: String? ="",
    var account: String? = ""
)
