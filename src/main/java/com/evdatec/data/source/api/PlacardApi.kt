/*
 * Declares the Retrofit endpoints behind the show feed: the paged index, keyword and per-user
 * variants of it, user search by nickname, show detail, comments, likes, deletion and creation.
 * Where a username parameter exists, it defaults to the stored user's name, or to an empty string
 * when none is stored, and this is resolved each time the argument is omitted. Comment and show
 * deletion go through GET requests carrying ids in the query, while deleteYuzhi posts a form to
 * the yuzhi path.
 */
package com.evdatec.data.source.api

import com.evdatec.data.bean.Comment
import com.evdatec.data.bean.Show
import com.evdatec.data.bean.ShowDetail
import com.evdatec.data.bean.User
import com.evdatec.data.source.BaseResponse
import com.evdatec.utils.CommonUtils
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PlacardApi {


    /**
     * 秀秀首页
     */
    @GET("/api/placard/index")
    fun index(@Query("page") page: Int): Call<BaseResponse<List<Show>>>


    /**
     * Uses the same path as index. keyword is nullable, and a null keyword is left out of the
     * query, so the request then matches index with only the page.
     */
    @GET("/api/placard/index")
    fun index_show_keyword(@Query("page") page: Int,@Query("keyword") keyword: String?): Call<BaseResponse<List<Show>>>


    /**
     * Also uses the index path, but it sends only username and no page parameter at all. A null
     * username drops that parameter as well.
     */
    @GET("/api/placard/index")
    fun index_show_person( @Query("username") username: String?): Call<BaseResponse<List<Show>>>

    /***
     * 搜索用户
     */
    @GET("/api/user/get_user_list")
    fun search_uesr(@Query("nickname") nickname: String?): Call<BaseResponse<List<User>>>




    /**
     * 秀秀详情
     * @param id 秀秀id
     */
    @GET("/api/placard/info")
    fun info(@Query("id") id: String,@Query("username")username:
    String=CommonUtils.user()?.username
    ?: ""): Call<BaseResponse<ShowDetail>>

    /**
     * 评论秀秀
     */
    @FormUrlEncoded
    @POST("/api/placard/comment")
    fun comment(@Field("pid") pid: String, @Field("content") content: String,
                @Field("username") username: String = CommonUtils.user()?.username
                ?: ""): Call<BaseResponse<List<Comment>>>


    /**
     * 秀秀评论列表
     */
    @GET("/api/placard/commentList")
    fun commentList(@Query("id") id: String, @Query("page") page: Int):
            Call<BaseResponse<List<Comment>>>


    /**
     * 删除秀秀评论，子评论
     */
    @GET("/api/placard/delComment")
    fun delComment(@Query("id") id: String, @Query("pid") pid: String):
            Call<BaseResponse<Any>>


    /**
     * 删除秀秀
     */
    @GET("/api/placard/delete")
    fun delete(@Query("id") id: String):
            Call<BaseResponse<Any>>


    /**
     * 删除预知
     */
    @FormUrlEncoded
    @POST("/api/yuzhi/delete")
    fun deleteYuzhi(@Field("id") id: String):
            Call<BaseResponse<Any>>

    /**
     * 点赞
     */
    @GET("/api/placard/fabulousInc")
    fun fabulousInc(@Query("type") type: Int, @Query("id") id: String,
                    @Query("username") username: String = CommonUtils.user()?.username
                    ?: ""): Call<BaseResponse<Any>>


    /**
     * 创建秀秀/预知
     */
    @FormUrlEncoded
    @POST("/api/placard/add")
    fun add(@Field("content_url") content_url: String, @Field("content") content: String,
            @Field("end_content") end_content: String, @Field("look_type") look_type: Int,
            @Field("username") username: String = CommonUtils.user()?.username ?: ""):
            Call<BaseResponse<Any>>


}
