/*
 * Retrofit declarations for the shopping cart: listing items, adding and deleting them, and asking
 * the server for the price sum of chosen items.
 */
package com.evdatec.data.source.api

import com.evdatec.data.bean.Cart
import com.evdatec.data.source.BaseResponse
import com.evdatec.utils.CommonUtils

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CartApi {

    @GET("/api/cart/cartList/list")
    fun cartList(
        @Query("username") username: String? = CommonUtils.user()?.username ?: "",
    ): Call<BaseResponse<List<Cart>>>

    @FormUrlEncoded
    @POST("/api/cart/add")
    fun add(
        @Field("gid") gid: String,
        @Field("type") type: String,
        @Field("number") number: String,
        @Field("shopcarId") shopcarId: String? = null,
        @Field("username") username: String? = CommonUtils.user()?.username ?: "",
    ): Call<BaseResponse<Any>>

    @GET("/api/cart/del")
    fun del(
        @Query("id") id: String
    ): Call<BaseResponse<Any>>

    @GET("/api/cart/priceSum")
    fun priceSum(
        @Query("ids") ids: String,
    ): Call<BaseResponse<String>>
}
