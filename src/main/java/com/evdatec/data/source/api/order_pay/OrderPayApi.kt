/*
 * Declares the Retrofit endpoints for an order's life, from starting it and pricing it through
 * creation, payment, cancel, confirmation and comments. Each method returns an unexecuted Call
 * wrapping a BaseResponse, so the caller chooses when and how to run it. GET methods send values
 * as query parameters, while the FormUrlEncoded POST methods send them as form fields.
 */
package com.evdatec.data.source.api.order_pay

import com.evdatec.data.bean.Address
import com.evdatec.data.bean.CreateOrder
import com.evdatec.data.bean.InitOrder
import com.evdatec.data.bean.OrderCaculate
import com.evdatec.data.bean.OrderPay
import com.evdatec.data.source.BaseResponse
import com.evdatec.utils.CommonUtils
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface OrderPayApi {

    @POST("/api/orderpay/init_order")
    fun initOrder(): Call<BaseResponse<InitOrder>>

    /**
     * username defaults to the current user's name from CommonUtils, or an empty string when there
     * is no user. The default is worked out again on each call.
     */
    @GET("/api/orderpay/address")
    fun address(
        @Query("username") username: String = CommonUtils.user()?.username
            ?: ""
    ): Call<BaseResponse<Address>>

    /**
     * delivery_type comes after the defaulted username, so a caller who wants the default username
     * must pass delivery_type by name.
     */
    @GET("/api/orderpay/compute_on")
    fun calculate(
        @Query("goods") goods: String,
        @Query("coupon_id") coupon_id: String,
        @Query("silver_status") silver_status: String,
        @Query("username") username: String = CommonUtils.user()?.username
            ?: "",
        @Query("delivery_type") delivery_type: String
    ): Call<BaseResponse<OrderCaculate>>


    /**
     * Unlike calculate, this request sends no username, and address_id goes as a number rather
     * than text.
     */
    @FormUrlEncoded
    @POST("/api/orderpay/create_order")
    fun createOrder(
        @Field("coupon_id") coupon_id: String,
        @Field("silver_status") silver_status: String,
        @Field("address_id") address_id: Long,
        @Field("delivery_type") delivery_type: String,
        @Field("goods") goods: String,
        @Field("remarks") remarks: String,
        @Field("deliveryTime") deliveryTime: String
    ): Call<BaseResponse<CreateOrder>>


    @FormUrlEncoded
    @POST("/api/orderpay/pay")
    fun pay(
        @Field("order_number") order_number: String,
        @Field("pay_type") pay_type: String
    ): Call<BaseResponse<OrderPay>>

    /**
     * The response body type is Any, so it is left untyped.
     */
    @FormUrlEncoded
    @POST("/api/orderpay/cancel")
    fun cancelOrder(@Field("order_number") order_number: String): Call<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("/api/orderpay/comfirm")
    fun comfirmOrder(@Field("order_number") order_number: String): Call<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("/api/orderpay/comment")
    fun comment(
        @Field("order_number") order_number: String,
        @Field("image_url") image_url: String,
        @Field("content") content: String
    ): Call<BaseResponse<Any>>
}
