/*
 * Fetches an install package over HTTP and saves it to disk, reporting start, progress, finish or
 * failure. onStart is posted before the worker thread starts. The thread executes the call
 * synchronously and streams the body to the file in 8 KB chunks. Every callback goes through one
 * main-looper Handler, so listeners run on the main thread in the order they were posted.
 */
package com.evdatec.modules.main

import android.os.Handler
import android.os.Looper
import com.evdatec.data.source.api.Client
import java.io.File

/**
 * 下载安装包：runs the DownloadService call on a worker thread, writes the body to path and reports
 * to the listener on the main thread.
 */
object DownloadUtil {

    private val mainHandler = Handler(Looper.getMainLooper())

    fun download(url: String?, path: String, listener: DownloadListener) {
        mainHandler.post { listener.onStart() }
        Thread {
            try {
                val response = Client.retrofit.create(DownloadService::class.java).download(url).execute()
                val body = response.body()
                // A failed status or a missing body reports the HTTP status message and writes no
                // file.
                if (!response.isSuccessful || body == null) {
                    mainHandler.post { listener.onFail(response.message()) }
                    return@Thread
                }
                val total = body.contentLength()
                var progress = -1
                val file = File(path)
                // Missing parent folders are created, and an existing file at path is overwritten.
                file.parentFile?.mkdirs()
                body.byteStream().use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var sum = 0L
                        var len = input.read(buffer)
                        while (len != -1) {
                            output.write(buffer, 0, len)
                            sum += len
                            // Reported only when the percentage changes
                            val percent = if (total > 0) (sum * 100 / total).toInt() else 0
                            if (percent != progress) {
                                progress = percent
                                mainHandler.post { listener.onProgress(percent) }
                            }
                            len = input.read(buffer)
                        }
                    }
                }
                // A body of unknown length still ends at 100, which MainActivity waits for
                if (progress != 100) mainHandler.post { listener.onProgress(100) }
                mainHandler.post { listener.onFinish(path) }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception, including file write errors, ends in onFail with its text, and a
                // partly written file may remain at path.
                mainHandler.post { listener.onFail(e.toString()) }
            }
        }.start()
    }
}
