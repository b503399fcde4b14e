package com.evdatec.data.bean

/**
 * 美食家
 */

data class Foodie(
    var comment_number: Int? = 0,
    var desc: String? = "",
    var info: String? = "",
    var id: Long = 0,
    var look_number: String,
    var time: String? = "",

    var video_url: String? = "",
    var coverImg: String? = ""
)
