/*
 * Builds the app-wide Retrofit instance on an OkHttp client with very long timeouts, full body
 * logging and one interceptor. The interceptor adds the logged-in user's token header to each
 * request. It also catches any exception thrown while the request runs and returns a locally built
 * HTTP 500 response. That response's JSON body is a BaseResponse with code -1 and a short message.
 * Retrofit callers therefore get an unsuccessful response carrying that body rather than an I/O
 * exception.
 */
package com.evdatec.data.source.api

import android.util.Log

import com.evdatec.data.source.BaseResponse
import com.evdatec.utils.CommonUtils
import com.google.gson.Gson

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object Client {

    // The server's address; the system property "evdatec.baseUrl" points it elsewhere (tests, the start command).
    val BASE_URL: String = System.getProperty("evdatec.baseUrl", "https://api.shop.example")

    /**
     * Logs headers and full bodies of every request and response at error level.
     */
    private val logging = HttpLoggingInterceptor { message -> Log.e("OkHttpClient", message) }
        .setLevel(HttpLoggingInterceptor.Level.BODY)
    private val okHttpClient = OkHttpClient.Builder()
        .callTimeout(20, TimeUnit.MINUTES)
        .readTimeout(20, TimeUnit.MINUTES)
        .writeTimeout(20, TimeUnit.MINUTES)
        .connectTimeout(20, TimeUnit.MINUTES)
        .addInterceptor { chain: Interceptor.Chain ->
            val request = chain.request().newBuilder()
                .addHeader("token", CommonUtils.user()?.token ?: "")
                .build()
            try {
                chain.proceed(request)
            } catch (e: Exception) {
                // Network failures are turned into a local 500 response with a JSON error body
                e.printStackTrace()
                // Three exception types map to fixed messages, and any other uses its toString.
                val errMessage = when (e) {
                    is ConnectException -> "连接失败"
                    is SocketTimeoutException -> "请求超时"
                    is UnknownHostException -> "服务器地址错误"
                    else -> e.toString()
                }
                var json = Gson().toJson(BaseResponse<Any?>(-1, errMessage))
                var body = ResponseBody.create(
                    MediaType.parse("application/json"), json
                )
                Response.Builder().body(body).request(request).protocol(Protocol.HTTP_1_1)
                    .message(errMessage).code(500).build()
            }

        }
        .build()

    var retrofit = Retrofit.Builder()
        .client(okHttpClient)
        .baseUrl(BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

}
