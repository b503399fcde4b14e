/*
 * Executor that runs each submitted task, in submission order, on one background thread.
 */
package com.evdatec.utils

import java.util.concurrent.Executor
import java.util.concurrent.Executors

class DiskIOThreadExecutor : Executor {

    private val diskIO = Executors.newSingleThreadExecutor()
    override fun execute(command: Runnable) {
        diskIO.execute(command)
    }
}
