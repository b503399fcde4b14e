package com.evdatec.data.bean

/**
 * 创建订单
 */
data class CreateOrder(
    val order_number: String
)
