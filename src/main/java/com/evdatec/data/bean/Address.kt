/*
 * Holds a delivery address and flattens it into a Parcel so it can travel between screens.
 * writeToParcel and the Parcel constructor must agree on field order and kinds. id goes through
 * writeValue, so a null id survives the round trip. The strings may be null, and status is a plain
 * int.
 */
package com.evdatec.data.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 收货地址
 */
data class Address(
    var id: Long? = 0L,
    var name: String? = "", // 收货人
    var phone: String? = "",
    var city: String? = "", // 所在地区
    var info: String? = "", // 详细地址
    var status: Int = 0 // 1 默认地址
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    constructor(source: Parcel) : this(
        source.readValue(Long::class.java.classLoader) as Long?,
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(id)
        writeString(name)
        writeString(phone)
        writeString(city)
        writeString(info)
        writeInt(status)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Address> = object : Parcelable.Creator<Address> {
            override fun createFromParcel(source: Parcel): Address = Address(source)
            override fun newArray(size: Int): Array<Address?> = arrayOfNulls(size)
        }
    }
}
