/*
 * Holds one product's detail data: media URLs, text, prices, category, membership grade, seasoning
 * and ingredient lists, presale window, reservation count and stock. Only the nested Spec is
 * Parcelable, so a spec can be passed through a Parcel on its own while GoodDetail itself cannot.
 * The house, flavoring and material fields are var, so they can be replaced after construction.
 */
package com.evdatec.data.bean

import android.os.Parcel
import android.os.Parcelable

data class GoodDetail(
    val id: Long,
    val name: String?,
    val image_url: List<String>?,
    val small_image_url: String?,
    val video_url: String?,
    val content: String?,
    val step: String?,
    val video_img: String?,
    val grade: Grade?,
    val c_id: Long,
    val look_number: String,
    val original_price: Double?,
    val current_price: Double?,
    val desc: String?,
    val c_name: String?,
    val format: ArrayList<Spec>?,
    var house: Int,
    var flavoring: List<Material?>?,
    var material: List<Material?>?,
    val advanceSale: String?,
    //预售开始时间
    val advanceBegintime: Long,
    //预售结束时间
    val advanceEndtime: Long,
    val reserveCount: String?,
    val single: Int?,
    //库存
    val stock: Int?
) {
    data class Spec(val id: Long, val name: String?, val price: String?, val stock: Long) : Parcelable {
        /**
         * Reads the fields in exactly the order writeToParcel writes them (long, string, string,
         * long); changing the order on either side corrupts the values.
         */
        constructor(source: Parcel) : this(
            source.readLong(),
            source.readString(),
            source.readString(),
            source.readLong()
        )

        /**
         * Returning 0 signals that the parcel carries no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(dest) {
                writeLong(id)
                writeString(name)
                writeString(price)
                writeLong(stock)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Spec> = object : Parcelable.Creator<Spec> {
                override fun createFromParcel(source: Parcel): Spec = Spec(source)
                override fun newArray(size: Int): Array<Spec?> = arrayOfNulls(size)
            }
        }
    }

    data class Grade(val grade: String?, val total: String?, val discount: String?)
    data class Material(var name: String?, var num: String?, var unit: String?)
}
