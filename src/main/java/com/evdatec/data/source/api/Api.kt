/*
 * Retrofit interface with one call that fetches a page of goods filtered by the cId query
 * parameter.
 */
package com.evdatec.data.source.api

import com.evdatec.data.bean.Good
import com.evdatec.data.source.BaseResponse

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface Api {

    @GET("/api/goods")
    fun goods(
        @Query("page") page: Int,
        @Query("cId") cId: String
    ): Call<BaseResponse<List<Good>>>

}
