/*
 * Holds one browsed goods entry; current_price_show formats the price for display and gives null
 * when the price is null.
 */
package com.evdatec.data.bean

import com.evdatec.ext.formatMoneyShow

/**
 * 浏览记录（足迹）
 */
data class BrowseHistory(
    var id: Long = 0L, // 商品 id，详情页的 key_content
    var name: String? = "",
    var small_image_url: String? = "",
    var current_price: Double? = 0.0,
    var time: String? = "" // 浏览时间
) {
    fun current_price_show(): String? = current_price?.formatMoneyShow()
}
