package com.evdatec.data.bean

/**
 * 下单初始化
 */
data class InitOrder(
    var grade: Map<String, String?> = mapOf(), // {"grade":"2"}
    var sliver: Map<String, String?> = mapOf(), // {"all_silver":"…","deduction_silver":"…"}
    var couponCount: Int = 0 // 可用优惠券数量
)
