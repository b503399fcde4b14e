/*
 * Holds one goods entry for lists, search and favourites; current_price_show formats the numeric
 * price for display and gives null for a null price. Unlike Cart, the price here is already a
 * Double, so nothing is parsed.
 */
package com.evdatec.data.bean

import com.evdatec.ext.formatMoneyShow

/**
 * 商品（列表、搜索、收藏）
 */
data class Good(
    var id: Long = 0L, // 商品 id，详情页的 key_content
    var name: String? = "",
    var look_number: String? = "", // 浏览数
    var small_image_url: String? = "",
    var image_url: List<String>? = arrayListOf(),
    var current_price: Double? = 0.0,
    var stock: Boolean = true, // false 已售完
    var advanceSale: String? = "", // "1" 预售
    var cname: String? = "" // 分类名，客户端填写
) {
    fun current_price_show(): String? = current_price?.formatMoneyShow()
}
