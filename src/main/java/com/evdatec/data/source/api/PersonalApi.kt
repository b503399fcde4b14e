/*
 * Declares the Retrofit endpoints for the signed-in user's own data: profile read and edit,
 * feedback, orders, coupons, delivery addresses, member grade, the silver list, the user's own
 * lists of Good, Yuzhi, Show and BrowseHistory items, and browse-record upkeep. Each method only
 * builds a retrofit2.Call wrapping a BaseResponse. Nothing goes over the network until the caller
 * runs execute or enqueue, and a Call runs at most once, so a retry needs clone. Most methods take
 * a username whose default is read from CommonUtils.user() at call time, so those requests follow
 * whoever is stored as the current user at that moment.
 */
package com.evdatec.data.source.api

import com.evdatec.data.EmptyBean
import com.evdatec.data.bean.Address
import com.evdatec.data.bean.BrowseHistory
import com.evdatec.data.bean.Coupon
import com.evdatec.data.bean.Good
import com.evdatec.data.bean.Grade
import com.evdatec.data.bean.OrderDetail
import com.evdatec.data.bean.OrderList
import com.evdatec.data.bean.Show
import com.evdatec.data.bean.Silver
import com.evdatec.data.bean.User
import com.evdatec.data.bean.Yuzhi
import com.evdatec.data.source.BaseResponse
import com.evdatec.utils.CommonUtils
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The username defaults are Kotlin default arguments, so the caller's side works them out each
 * time the argument is left out, and Retrofit then receives a plain String. With no stored user
 * the fallback is an empty string, which Retrofit still writes as username= because only null
 * query and field values are skipped. editInfo relies on that skipping: its profile fields default
 * to null, so a call that sets only nickname sends nickname and username and nothing else.
 * feedback, orderInfo, editAddress, addressDel and deleteRecord take no username at all.
 */
interface PersonalApi {
    /**
     * 个人信息
     */
    @GET("/api/personal/information")
    fun information(@Query("username") username: String = CommonUtils.user()?.username
    ?: ""): Call<BaseResponse<User>>

    /**
     * 编辑个人信息
     */
    @FormUrlEncoded
    @POST("/api/personal/editInfo")
    fun editInfo(@Field("avatar") avatar: String? = null,
                 @Field("sex") sex: Int? = null,
                 @Field("nickname") nickname: String? = null,
                 @Field("slogan") slogan: String? = null,
                 @Field("birthday") birthday: String? = null,
                 @Field("username") username: String = CommonUtils.user()?.username ?: ""):
            Call<BaseResponse<Any>>


    /**
     * 反馈信息
     */
    @FormUrlEncoded
    @POST("/api/personal/feedback")
    fun feedback(@Field("content") content: String): Call<BaseResponse<Any>>

    /**
     * 用户订单列表
     */
    @GET("/api/personal/order")
    fun order(@Query("type") type: Int, @Query("page") page: Int,
              @Query("username") username: String = CommonUtils.user()?.username
              ?: ""): Call<BaseResponse<List<OrderList>>>

    /**
     * 订单详情
     */
    @GET("/api/personal/orderInfo")
    fun orderInfo(@Query("id") id: String): Call<BaseResponse<OrderDetail>>

    /**
     * 优惠券
     */
    @GET("/api/personal/Coupon")
    fun coupon(@Query("type") type: Int, @Query("username") username: String = CommonUtils.user()?.username
    ?: ""): Call<BaseResponse<List<Coupon>>>

    /**
     * 收货地址
     */
    @GET("/api/personal/addressList")
    fun addressList(@Query("username") username: String = CommonUtils.user()?.username
    ?: ""): Call<BaseResponse<List<Address>>>

    /**
     * 默认地址
     */
    @FormUrlEncoded
    @POST("/api/personal/default")
    fun addressDefault(@Field("id") id: String, @Field("username") username: String =
            CommonUtils.user()?.username ?: ""): Call<BaseResponse<List<Address>>>

    /**
     * 编辑地址
     */
    @FormUrlEncoded
    @POST("/api/personal/editAddress")
    fun editAddress(@Field("id") id: String, @Field("phone") phone: String, @Field("city") city: String,
                    @Field("info") info: String, @Field("status") status: Int,
                    @Field("name") name: String, @Field("number") number: String,
                    ): Call<BaseResponse<Any>>

    /**
     * 删除地址
     */
    @FormUrlEncoded
    @POST("/api/personal/del_address")
    fun addressDel(@Field("adId") id: String): Call<BaseResponse<Any>>

    /**
     * 添加地址
     */
    @FormUrlEncoded
    @POST("/api/personal/addAddress")
    fun addAddress(@Field("phone") phone: String, @Field("city") city: String,
                   @Field("info") info: String, @Field("status") status: Int,
                   @Field("name") name: String, @Field("number") number: String,@Field("username")username:
                   String=CommonUtils.user()?.username ?: ""): Call<BaseResponse<Any>>

    /**
     * 获取会员等级和特权说明
     */
    @GET("/api/personal/grade")
    fun grade(@Query("username") username: String = CommonUtils.user()?.username ?: "")
            : Call<BaseResponse<Grade>>

    /**
     * 获取云币列表
     */
    @GET("/api/personal/silver")
    fun silver(@Query("page") page: Int, @Query("username") username: String = CommonUtils.user()
    ?.username ?: ""): Call<BaseResponse<Silver>>

    /**
     * 获取房源列表
     */
    @GET("/api/personal/house")
    fun house(@Query("page") page: Int,
              @Query("username") username: String = CommonUtils.user()?.username
              ?: ""): Call<BaseResponse<List<Good>>>


    /**
     * 获取预知列表
     */
    @GET("/api/personal/placard")
    fun placard(@Query("page") page: Int,
                @Query("username") username: String = CommonUtils.user()?.username
                ?: ""): Call<BaseResponse<List<Yuzhi>>>


    /**
     * 获取秀秀列表
     */
    @GET("/api/personal/show")
    fun show(@Query("page") page: Int,
             @Query("username") username: String = CommonUtils.user()?.username
             ?: ""): Call<BaseResponse<List<Show>>>

    /**
     * 浏览记录
     */
    @GET("/api/personal/record")
    fun record(@Query("page") page: Int,
               @Query("username") username: String = CommonUtils.user()?.username
               ?: ""): Call<BaseResponse<List<BrowseHistory>>>

    /**
     * 清空浏览记录
     */
    @POST("/api/personal/del_record")
    fun deleteRecord(): Call<BaseResponse<List<EmptyBean>>>


    /**
     * 浏览记录
     */
    @GET("/api/personal/recordInc")
    fun recordInc(@Query("id") id: String,
                  @Query("username") username: String = CommonUtils.user()?.username
                  ?: ""): Call<BaseResponse<Any>>


}
