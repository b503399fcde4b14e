/*
 * Retrofit declarations for a version check and for uploads to one /api/common/upload endpoint,
 * sent either as prebuilt multipart parts or as a single RequestBody under the part name file.
 */
package com.evdatec.data.source.api

import com.evdatec.data.bean.Upload
import com.evdatec.data.bean.VersionBean
import com.evdatec.data.source.BaseResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface CommonApi {

    @GET("/api/system/get_version")
    fun getVersion(
        @Query("source") source: Long
    ): Call<BaseResponse<VersionBean?>>

    @Multipart
    @POST("/api/common/upload")
    fun upload(@Part file: List<MultipartBody.Part>): Call<BaseResponse<Upload?>>

    @Multipart
    @POST("/api/common/upload")
    fun uploadVideo(
        @Part("file") file: RequestBody
    ): Call<BaseResponse<Upload?>>
}
