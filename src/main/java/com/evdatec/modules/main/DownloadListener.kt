/*
 * Callbacks a download reports through: start, integer progress, the finished file's path, and a
 * failure message.
 */
package com.evdatec.modules.main

interface DownloadListener {
    /**
     * 开始
     */
    fun onStart()

    /**
     * 进度
     */
    fun onProgress(progress: Int)

    /**
     * 结束
     */
    fun onFinish(path: String)

    /**
     * 下载异常
     */
    fun onFail(errorInfo: String)
}
