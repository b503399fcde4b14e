/*
 * Holds a record's prices, texts, image list and video links; every field except look_number may
 * be null.
 */
package com.evdatec.data.bean

data class Vanilla(
    val cname: String?,
    val current_price: Double?,
    val desc: String?,
    val id: Long?,
    val image_url: List<String>?,
    val look_number: String,
    val name: String?,
    val original_price: Double?,
    val video_url:String?,
    val video_img:String?,
    val advanceSale:String?
)
