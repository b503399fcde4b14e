/*
 * Declares the Retrofit GET calls for app-wide content: start-page images as a list of strings,
 * adverts by type, the about page, system messages and their detail, and two rule texts.
 */
package com.evdatec.data.source.api

import com.evdatec.data.bean.AboutUs
import com.evdatec.data.bean.Advert
import com.evdatec.data.bean.Message
import com.evdatec.data.bean.Rule
import com.evdatec.data.source.BaseResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * None of these calls carries a username. msgInfo identifies a message by a Long id, and ruleText
 * and userTip both return a Rule.
 */
interface SystemApi {

    /**
     * 启动页图片
     */
    @GET("/api/system/startPage")
    fun startPage(): Call<BaseResponse<List<String>>>

    /**
     * 广告接口
     */
    @GET("/api/system/advert")
    fun advert(@Query("type") type: Int): Call<BaseResponse<List<Advert>>>

    /**
     * 关于我们
     */
    @GET("/api/system/aboutUs")
    fun aboutUs(): Call<BaseResponse<AboutUs>>

    /**
     * 系统消息
     */
    @GET("/api/system/message")
    fun message(): Call<BaseResponse<List<Message>>>

    /**
     * 系统消息详情
     */
    @GET("/api/system/msgInfo")
    fun msgInfo(@Query("id") id: Long): Call<BaseResponse<Message>>

    /**
     * 软件使用协议
     */
    @GET("/api/system/ruleText")
    fun ruleText(): Call<BaseResponse<Rule>>

    /**
     * 用户使用协议
     */
    @GET("/api/system/userTip")
    fun userTip(): Call<BaseResponse<Rule>>
}
