/*
 * Retrofit endpoint that GETs any full URL and streams the response body instead of buffering it
 * in memory.
 */
package com.evdatec.modules.main

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface DownloadService {

    @Streaming
    @GET
    fun download(@Url url: String?): Call<ResponseBody?>
}
