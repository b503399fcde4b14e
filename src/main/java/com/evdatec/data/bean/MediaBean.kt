package com.evdatec.data.bean

/**
 * 详情页轮播：type 1 视频，0 图片
 */
data class MediaBean(val url: String?, val type: Int)
