package com.evdatec.utils

import java.util.Date

class TimeUtil {

    companion object {
        /**
         * Milliseconds; a month is fixed at 31 days and a year at 12 such months, 372 days.
         */
        private var minute = 1000 * 60 * 1L
        private var hour = minute * 60
        private var day = hour * 24
        private var week = day * 7
        private var month = day * 31
        private var year = month * 12

        fun getTimeFormatText(date: Date?): String? {
            date ?: return null
            // A future date gives a negative diff and falls through to "刚刚".
            val diff = Date().time - date.time
            var r: Long = 0
            // Largest unit first with strict >, so exactly one hour gives "60分钟前"; division
            // truncates, so 13 days gives "1周前".
            if (diff > year) {
                r = diff / year
                return r.toString() + "年前"
            }
            if (diff > month) {
                r = diff / month
                return r.toString() + "个月前"
            }
            if (diff > week) {
                r = diff / week
                return r.toString() + "周前"
            }
            if (diff > day) {
                r = diff / day
                return r.toString() + "天前"
            }
            if (diff > hour) {
                r = diff / hour
                return r.toString() + "个小时前"
            }
            if (diff > minute) {
                r = diff / minute
                return r.toString() + "分钟前"
            }
            return "刚刚"
        }

    }
}
