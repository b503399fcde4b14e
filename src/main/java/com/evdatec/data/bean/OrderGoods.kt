/*
 * Describes one ordered goods line, used by OrderDetail.goods and OrderList.goods.
 */
package com.evdatec.data.bean

/**
 * Every field is nullable with a default, so OrderGoods() builds an empty item.
 */
data class OrderGoods(
    var g_id: Long? = 0,
    var g_type: String? = "",
    var fName: String? = "",
    var id: Long? = 0,
    var image_url: List<String>? = arrayListOf(),
    var name: String? = "",
    var number: Int? = 0,
    var o_id: String? = "",
    var price: Double? = 0.0,
    var g_type_id: Long? = 0,
    var advanceSale: String? = "",
)
