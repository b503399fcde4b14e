/*
 * Describes one show item: author, text, image URLs, like count and a numeric look_type that
 * decides how it is displayed.
 */
package com.evdatec.data.bean

data class Show(
    var avatar: String? = "", // 头像
    var content: String? = "", // 内容
    var content_url: List<String>? = arrayListOf(), // 图片地址
    var end_content: String? = "", // 内容摘要
    var fabulous_number: Int? = 0, // 点赞数
    var look_type: Int? = 0, // 类型：1文字，2图片，3视频
    var id: Long = 0L, // id
    var nickname: String? = "", // 昵称
    var push_time: String? = "", // 发布时间
    var account: String? = "" // 作者的 username
) {
    /**
     * Null or any look_type other than 1, 2 or 3 makes all three checks false.
     */
    val isTextType: Boolean
        get() = look_type == 1

    val isImageType: Boolean
        get() = look_type == 2

    val isVideoType: Boolean
        get() = look_type == 3
}
