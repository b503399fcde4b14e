/*
 * Pairs each member grade with an integer code and label.
 */
package com.evdatec.modules

enum class GradeType(val type: Int, val desc:String) {
    NOT(1,"不是会员"),
    NORMAL(2,"普通会员"),
    SILVER(3,"银卡会员"),
    GOLD(4,"金卡会员"),
    DRILL(5,"钻卡会员");
}
