/*
 * Carries one goods line (id, optional type id, count, optional cart id) between Android
 * components as a Parcel. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so both must change together.
 */
package com.evdatec.data.source.api.order_pay

import android.os.Parcel
import android.os.Parcelable

data class GoodsRequest  (
    val gid: Long,
    val type_id: Long? = null,
    val number: Long,
    val shopcarId: String?
) : Parcelable {
    constructor(source: Parcel) : this(
        source.readLong(),
        source.readValue(Long::class.java.classLoader) as Long?,
        source.readLong(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(gid)
        // writeValue keeps a null type_id apart from zero, and the constructor reads it back with
        // readValue.
        writeValue(type_id)
        writeLong(number)
        writeString(shopcarId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GoodsRequest> = object : Parcelable.Creator<GoodsRequest> {
            override fun createFromParcel(source: Parcel): GoodsRequest = GoodsRequest(source)
            override fun newArray(size: Int): Array<GoodsRequest?> = arrayOfNulls(size)
        }
    }
}
