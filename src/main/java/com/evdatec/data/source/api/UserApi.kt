/*
 * Declares the Retrofit calls for account access: password reset, registration, login by password
 * or WeChat, binding or changing a mobile number, and paged lists of comments and system messages.
 * Form posts send their arguments as url-encoded fields, and none of these methods fills in a
 * username from CommonUtils.
 */
package com.evdatec.data.source.api

import com.evdatec.data.bean.Comment
import com.evdatec.data.bean.Message
import com.evdatec.data.bean.User
import com.evdatec.data.bean.UserOfWx
import com.evdatec.data.source.BaseResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * login and loginByWechat post the same five fields to the same path. They differ only in how the
 * response body is parsed, User versus UserOfWx, so the caller picks the method by the shape it
 * expects.
 */
interface UserApi {

    /**
     * 重置密码
     */
    @FormUrlEncoded
    @POST("/api/user/resetpwd")
    fun resetpwd(@Field("mobile") mobile: String, @Field("newPwd") newPwd:
    String, @Field("captcha") captcha: String): Call<BaseResponse<Any>>


    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("/api/user/register")
    fun register(@Field("mobile") mobile: String, @Field("password") password: String,
                 @Field("captcha") captcha: String): Call<BaseResponse<User>>

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("/api/user/login")
    fun login(@Field("mobile") mobile: String, @Field("password") password: String,
              @Field("type") type: String, @Field("code") code: String,
              @Field("platform") platform: String): Call<BaseResponse<User>>

    /**
     * 微信登录
     */
    @FormUrlEncoded
    @POST("/api/user/login")
    fun loginByWechat(@Field("mobile") mobile: String, @Field("password") password: String,
              @Field("type") type: String, @Field("code") code: String,
              @Field("platform") platform: String): Call<BaseResponse<UserOfWx>>

    /**
     * 绑定手机号微信登陆
     */
    @FormUrlEncoded
    @POST("/api/user/bind_mobile_for_register")
    fun bindMobile_WeChat(@Field("mobile") mobile: String, @Field("captcha") captcha: String,
            @Field("openid") openid:String):
            Call<BaseResponse<Any>>


    /**
     * 修改手机号
     */
    @FormUrlEncoded
    @POST("/api/user/changemobile")
    fun changeMobile(@Field("mobile") mobile: String, @Field("captcha") captcha: String):
            Call<BaseResponse<Any>>


    /**
     * Paged, and page is the only parameter sent.
     */
    @GET("/api/user/get_comment")
    fun getComment(@Query("page") page: Int):
            Call<BaseResponse<List<Comment>>>


    /**
     * Paged the same way as getComment, returning Message items.
     */
    @GET("/api/user/get_sysmsg")
    fun getSysmsg(@Query("page") page: Int):
            Call<BaseResponse<List<Message>>>
}
