/*
 * Holds one order's full details: money amounts as Double, delivery and payment codes as Int,
 * recipient contact, an optional courier and a nullable list of goods lines.
 */
package com.evdatec.data.bean

/**
 * Not a data class, so equality is by reference; only the first two fields have defaults, so
 * callers must pass every other argument.
 */
class OrderDetail(
    var order_number: String? = "",// 订单编号
    var time: String? = "",// 下单日期
    var delivery_type: Int,// 配送方式
    var pay_type: Int,// 支付方式
    var courier_id: String?,
    var courier_user: Courier?,
    var coupon: Double,
    var silver: Double,
    var total: Double,//合计
    var status: Int,
    var subtotal: Double,
    var name: String,
    var phone: String,
    var address: String,
    var goods: List<OrderGoods>?,
    var order_status: String,
    var comment_status: Int,
    var remarks: String?,
    var deliveryTime: String?,
    var freightPrice: Double,
) {

    data class Courier(
        val name: String?,
        val avatar: String?,
        val number: String?,
        val phone: String?
    )
}
