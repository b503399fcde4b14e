/*
 * Holds payment order parameters and a payResult flag; every field is mutable and nullable.
 */
package com.evdatec.data.bean

data class OrderPay(
        var `package`: String?,
        var appid: String?,
        var noncestr: String?,
        var partnerid: String?,
        var payResult: Boolean?,
        var prepayid: String?,
        var sign: String?,
        var timestamp: String?
)
