/*
 * Holds one Room database for the app, created lazily on first request and kept in a companion
 * field; its only table stores SearchHistory rows, reached through searchHistoryDao.
 */
package com.evdatec.data.source

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.evdatec.data.source.search.SearchHistory
import com.evdatec.data.source.search.SearchHistoryDao

@Database(
    entities = [SearchHistory::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun searchHistoryDao(): SearchHistoryDao

    companion object {

        private var INSTANCE: AppDatabase? = null

        private val lock = Any()

        fun getInstance(context: Context): AppDatabase {
            // The null check and the build both run inside one synchronized block, so concurrent
            // first callers share one instance, and the application context is used rather than
            // the caller's.
            synchronized(lock) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(
                        context.applicationContext,
                        AppDatabase::class.java, "evdatec.db"
                    ).build()
                }
                return INSTANCE!!
            }
        }
    }
}
