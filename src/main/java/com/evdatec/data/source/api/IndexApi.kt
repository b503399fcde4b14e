/*
 * Retrofit declarations for the home and browsing screens: keyword search, several category lists,
 * hot search words, notices, adverts, paged goods lists per category, and foodie posts with their
 * comments. Paged calls take a page number. pinGoods and vanilla default to page 1, and vanilla to
 * 10 items per page.
 */
package com.evdatec.data.source.api

import com.evdatec.data.bean.Advert
import com.evdatec.data.bean.Category
import com.evdatec.data.bean.Comment
import com.evdatec.data.bean.Foodie
import com.evdatec.data.bean.Good
import com.evdatec.data.bean.HotSearchWord
import com.evdatec.data.bean.Notice
import com.evdatec.data.bean.Vanilla
import com.evdatec.data.source.BaseResponse
import com.evdatec.utils.CommonUtils

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface IndexApi {

    /**
     * name is the search text, which Retrofit URL-encodes as a query value.
     */
    @GET("/api/index/search")
    fun search(
        @Query("name") name: String,
        @Query("page") page: Int
    ): Call<BaseResponse<List<Good>>>

    @GET("/api/index/category")
    fun category(): Call<BaseResponse<List<Category>>>

    @GET("/api/index/pincategory")
    fun pincategory(): Call<BaseResponse<List<Category>>>

    @GET("/api/index/dish")
    fun dishCategory(): Call<BaseResponse<List<Category>>>

    @GET("/api/index/qingshi_category")
    fun qingshiCategory(): Call<BaseResponse<List<Category>>>

    @GET("/api/index/SearchKeyword")
    fun searchKeyword(): Call<BaseResponse<List<HotSearchWord>>>

    @GET("/api/index/dishGoods")
    fun dishGoods(
        @Query("id") id: String,
        @Query("page") page: Int,
    ): Call<BaseResponse<List<Good>>>

    @GET("/api/index/notice")
    fun notice(): Call<BaseResponse<List<Notice>>>

    /**
     * Unlike the other calls here, this path sits under /api/system.
     */
    @GET("/api/system/advert")
    fun pinAdvert(
        @Query("type") type: Long,
    ): Call<BaseResponse<List<Advert>>>

    @GET("/api/index/pinGoods")
    fun pinGoods(
        @Query("id") id: Long,
        @Query("page") page: Int = 1,
    ): Call<BaseResponse<List<Good>>>

    @GET("/api/index/vanilla")
    fun vanilla(
        @Query("page") page: Int = 1,
        @Query("count") count: Int = 10,
    ): Call<BaseResponse<List<Vanilla>>>

    @GET("/api/index/foodie")
    fun foodie(
        @Query("page") page: Int,
    ): Call<BaseResponse<List<Foodie>>>

    @GET("/api/index/foodieIinfo")
    fun foodieInfo(
        @Query("id") id: String,
    ): Call<BaseResponse<Foodie>>

    @GET("/api/index/foodieComment")
    fun foodieComment(
        @Query("id") id: String,
        @Query("page") page: Int,
    ): Call<BaseResponse<List<Comment>>>

    /**
     * The comment text travels as a query parameter of a GET, so Retrofit URL-encodes it into the
     * URL. username defaults to the logged-in user's name, or an empty string, and the reply is
     * typed as a comment list.
     */
    @GET("/api/index/foodieInsert")
    fun foodieInsert(
        @Query("id") id: String,
        @Query("content") content: String,
        @Query("username") username: String? = CommonUtils.user()?.username ?: "",
    ): Call<BaseResponse<List<Comment>>>

}
