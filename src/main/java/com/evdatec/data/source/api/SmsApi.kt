/*
 * Declares the Retrofit GET calls that send SMS verification codes for password recovery and
 * registration, and that check a code.
 */
package com.evdatec.data.source.api

import com.evdatec.data.source.BaseResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * check takes mobile and event, as sendRegister does, and adds the captcha.
 */
interface SmsApi {
   /**
    * 找回密码验证码发送
    */
   @GET("/api/sms/sendForgetPwd")
   fun sendForgetPwd(@Query("mobile") mobile: String): Call<BaseResponse<String>>

   /**
    * 注册验证码
    */
   @GET("/api/sms/sendRegister")
   fun sendRegister(@Query("mobile") mobile: String,@Query("event")event:String): Call<BaseResponse<String>>

   /**
    * 验证码检查
    */
   @GET("/api/sms/check")
   fun check(@Query("mobile") mobile: String,@Query("captcha")captcha:String,@Query("event")event:String
   ):
           Call<BaseResponse<Any>>

}
