package com.evdatec.data.bean

import com.google.gson.annotations.SerializedName

/**
 * 评论
 */


data class Comment(
    var account: String? = "",
    var avatar: String? = "",
    var image_url: List<String> ? = null,
    var content: String? = "",
    var id: Long = 0,
    var nickname: String? = "",
    var username: String? = "",
    var img: String? = "",
    var pid: Int? = 0,
    @SerializedName(
        "time",
        alternate = ["comment_time"]
    )var time: String? = ""


)
