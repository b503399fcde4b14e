/*
 * Room row in table history, one row per search text, stamped by default with the time the object
 * is created.
 */
package com.evdatec.data.source.search

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.blankj.utilcode.util.TimeUtils

@Entity(tableName = "history")
data class SearchHistory(
    @PrimaryKey
    var content: String,
    var time: String = TimeUtils.getNowString()
)
