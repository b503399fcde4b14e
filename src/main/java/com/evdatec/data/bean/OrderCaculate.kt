package com.evdatec.data.bean

/**
 * 订单金额计算
 */
data class OrderCaculate(
    var subtotal: Double? = 0.0, // 商品金额
    var freightPrice: Double? = 0.0, // 运费
    var totalFreightPriceLimit: Double? = 0.0, // 免运费门槛
    var freightPriceLimit: Double = 0.0, // 还差多少免运费
    var coupon: Double? = 0.0, // 优惠券
    var silver: Double? = 0.0, // 银号子
    var total: Double? = 0.0 // 实付
)
