package com.evdatec.data.bean

/**
 * 首页公告（滚动条）
 */
data class Notice(
    var id: Long = 0L,
    var title: String? = ""
)
