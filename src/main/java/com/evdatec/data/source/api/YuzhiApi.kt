/*
 * Declares the Retrofit calls for Yuzhi items: the paged list, a detail view, posting and listing
 * comments, and creating one with a title and content. The comment and create calls take a
 * username that defaults to the stored user's name, or to an empty string when none is stored.
 */
package com.evdatec.data.source.api

import com.evdatec.data.bean.Comment
import com.evdatec.data.bean.Yuzhi
import com.evdatec.data.bean.YuzhiDetail
import com.evdatec.data.source.BaseResponse
import com.evdatec.utils.CommonUtils
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Ids are typed Long for info and commentList but String for the comment pid. A caller holding one
 * form must convert it before calling the other.
 */
interface YuzhiApi {

    /**
     * 获取预知列表
     */
    @GET("/api/yuzhi/index")
    fun index(@Query("page") page: Int): Call<BaseResponse<List<Yuzhi>>>

    /**
     * 预知详情
     * @param id 预知id
     */
    @GET("/api/yuzhi/info")
    fun info(@Query("id") id: Long): Call<BaseResponse<YuzhiDetail>>


    /**
     * 评论预知
     */
    @FormUrlEncoded
    @POST("/api/yuzhi/comment")
    fun comment(@Field("pid") pid: String, @Field("content") content: String,
                @Field("username") username: String = CommonUtils.user()?.username ?: ""):
            Call<BaseResponse<List<Comment>>>


    /**
     * 预知评论列表
     */
    @GET("/api/yuzhi/commentList")
    fun commentList(@Query("id") id: Long, @Query("page") page: Int):
            Call<BaseResponse<List<Comment>>>


    /**
     * 创建预知
     */
    @FormUrlEncoded
    @POST("/api/yuzhi/add")
    fun add(@Field("content") content: String, @Field("title") title: String, @Field("username")
    username: String =
            CommonUtils.user()?.username ?: ""): Call<BaseResponse<Any>>


}
