/*
 * Room access to the history table. Both insert methods replace any row with the same content, so
 * saving a search again refreshes its time. getHistories sorts on the time text, newest first when
 * the format sorts as text.
 */
package com.evdatec.data.source.search

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SearchHistoryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertHistory(history: SearchHistory)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun updateHistory(history: SearchHistory)

    @Query("SELECT * FROM history ORDER BY time DESC")
    fun getHistories(): List<SearchHistory>

    @Query("SELECT * FROM history where content = :content")
    fun geHistoryByContent(content: String): SearchHistory?

    @Query("DELETE FROM history")
    fun deleteHistories()
}
