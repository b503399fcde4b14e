/*
 * Coupon bean that can be passed through a Parcel. writeToParcel writes the fields in a fixed
 * order, and the Parcel constructor reads them back in that same order.
 */
package com.evdatec.data.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 优惠券
 */
data class Coupon(
    val id: Long?,
    val c_id: Long?,
    val type: Int?,
    val worth: Double,
    val amount: Double,
    val begin_time: String?,
    val end_time: String?,
    var checked: Boolean // 选择标记
): Parcelable {
    /**
     * Must read in exactly the order writeToParcel writes; readValue restores the nullable id,
     * c_id and type, including null.
     */
    constructor(source: Parcel) : this(
        source.readValue(Long::class.java.classLoader) as Long?,
        source.readValue(Long::class.java.classLoader) as Long?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readDouble(),
        source.readDouble(),
        source.readString(),
        source.readString(),
        1 == source.readInt()
    )

    override fun describeContents() = 0

    /**
     * Adding or reordering a field here requires the same change in the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(id)
        writeValue(c_id)
        writeValue(type)
        writeDouble(worth)
        writeDouble(amount)
        writeString(begin_time)
        writeString(end_time)
        // The flag is stored as 1 or 0 and restored by comparing with 1.
        writeInt((if (checked) 1 else 0))
    }

    companion object {
        /**
         * Exposes CREATOR as a static field, which Android requires to recreate Parcelable
         * objects.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Coupon> = object : Parcelable.Creator<Coupon> {
            override fun createFromParcel(source: Parcel): Coupon = Coupon(source)
            override fun newArray(size: Int): Array<Coupon?> = arrayOfNulls(size)
        }
    }
}
