/*
 * Retrofit declarations for a goods detail page: loading the detail, marking a good as collected
 * and listing its comments.
 */
package com.evdatec.data.source.api

import com.evdatec.data.bean.Comment
import com.evdatec.data.bean.GoodDetail
import com.evdatec.data.source.BaseResponse
import com.evdatec.utils.CommonUtils

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface GoodsApi {

    @GET("/api/goods/detail")
    fun detail(
        @Query("id") id: Long,
        @Query("username") username: String? = CommonUtils.user()?.username ?: "",
    ): Call<BaseResponse<GoodDetail>>

    @FormUrlEncoded
    @POST("/api/goods/save_house")
    fun collect(
        @Field("goodsId") goodsId: String,
    ): Call<BaseResponse<Any>>

    @GET("/api/goods/goodsComment")
    fun goodsComment(
        @Query("id") id: Long,
    ): Call<BaseResponse<List<Comment>>>
}
