/*
 * Turns a past Date into a coarse relative-time label in Chinese, using the largest unit that the
 * elapsed time exceeds.
 */
package com.evdatec.utils

import java.util.Date

class TimeUtil {

    companion object {
        private var minute = 1000 * 60 * 1L
        private var hour = minute * 60
        private var day = hour * 24
        private var week = day * 7
        /**
         * A month is taken as 31 days, so a year is 372 days.
         */
        private var month = day * 31
        private var year = month * 12

        fun getTimeFormatText(date: Date?): String? {
            date ?: return null
            // A future date gives a negative diff, which passes no threshold and ends at the
            // just-now label.
            val diff = Date().time - date.time
            // Tests run from the largest unit down, with strict comparisons and truncating
            // division. For example, 90 minutes passes hour and reports 1 hour, and exactly one
            // minute still counts as just now.
            if (diff > year) {
                return (diff / year).toString() + "年前"
            }
            if (diff > month) {
                return (diff / month).toString() + "个月前"
            }
            if (diff > week) {
                return (diff / week).toString() + "周前"
            }
            if (diff > day) {
                return (diff / day).toString() + "天前"
            }
            if (diff > hour) {
                return (diff / hour).toString() + "个小时前"
            }
            if (diff > minute) {
                return (diff / minute).toString() + "分钟前"
            }
            return "刚刚"
        }

    }
}
