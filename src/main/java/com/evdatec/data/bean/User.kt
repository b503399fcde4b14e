/*
 * Holds a user's profile, login token, order counts and support contacts as mutable properties,
 * and sexShow maps the numeric sex code to a display label.
 */
package com.evdatec.data.bean

data class User(
    var id: String,
    var username: String,
    var nickname: String,
    var mobile: String,
    var avatar: String,
    var token: String,
    var score: Long? = 0,
    var sex: Int? = 0,//1男  2女  0未知
    var birthday: String? = "",
    var slogan: String? = "",
    var money: Int = 0,
    var order_comment: Int? = 0,
    var order_Uncollected: Int? = 0,
    var order_pay: Int? = 0,
    var msgCount: Int = 0,
    var coupon: Long? = 0,//我的优惠券 数量
    var fabulous: Long? = 0,//点赞
    var grade: String? = "",//等级
    var hotline: String = "",//客服电话
    var wechatId: String = "",//客服微信
) {
    fun sexShow(): String {
        // A null sex or any code other than 1 or 2, such as 3, falls through to the last label.
        return if (sex != null && sex == 1) {
            "男"
        } else if (sex != null && sex == 2) {
            "女"
        } else {
            "未知"
        }
    }
}
