package com.evdatec.data.bean

/**
 * 搜索热词
 */
data class HotSearchWord(
    var keyword: String? = ""
)
