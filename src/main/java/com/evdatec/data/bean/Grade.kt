/*
 * Membership grade and spend total, shown as tier labels and progress tips.
 */
package com.evdatec.data.bean

data class Grade(
    var discount: Double? = 0.0,
    var grade: Int? = 0,
    var total: Double? = 0.0
) {
    /**
     * Grade 1, null and unknown grades all share the non-member label.
     */
    fun getGradeText(): String? {
        return when (grade) {
            1 -> "尚未成为会员"
            2 -> "普通会员"
            3 -> "银卡会员"
            4 -> "金卡会员"
            5 -> "钻卡会员"
            else -> "尚未成为会员"

        }
    }

    /**
     * Grade 1 truncates total (3.7 gives 3); grade 5 or null leaves the next-tier name blank.
     */
    fun getGradeTipText(): String? {
        return when (grade) {
            1 -> "消费满${total?.toInt()}次成为普通会员"
            else -> "距离获得${
                when (grade) {
                    2 -> "银卡"
                    3 -> "金卡"
                    4 -> "钻卡"
                    else -> ""
                }
            }资格还差消费$total"+"元"
        }
    }
}
