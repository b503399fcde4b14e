/*
 * Summarises an order for a list view, with a single OrderGoods and total as a String, unlike
 * OrderDetail's Double.
 */
package com.evdatec.data.bean

data class OrderList(
    var comment_status: Int? = 0,
    var goods: OrderGoods? = OrderGoods(),
    var id: Long? = 0,
    var order_number: String? = "",
    var order_status: String? = "",
    var pay_status: Int? = 0,
    var status: Int? = 0,
    var time: String? = "",
    var total: String? = "",
)
