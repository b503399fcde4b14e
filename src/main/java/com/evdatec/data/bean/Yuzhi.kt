package com.evdatec.data.bean

/**
 * Holds a record whose content is a list of YuzhiInfo entries; only look_number and content lack
 * defaults.
 */
data class Yuzhi(
    var avatar: String? = "",
    var comment_number: Int? = 0,
    var id: Long =0,
    var look_number: String?,
    var nickname: String? ="",
    var time: String?="",
    var title: String? ="",
    var content: List<YuzhiInfo>?)
