package com.evdatec.data.bean

/**
 * 广告（轮播图）
 */
data class Advert(
    var content_image: String? = "", // 图片
    var content_video: String? = "", // 视频，有值时点击播放
    var content_url: String? = "" // 跳转：http 链接或商品 id
)
