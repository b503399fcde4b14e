/*
 * Carries a show's detail, adding comment_number and fabulous to the Show fields, and can be
 * passed between Android components as a Parcelable. writeToParcel writes ten fields in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in exactly that
 * order, so both must change together.
 */
package com.evdatec.data.bean

import android.os.Parcel
import android.os.Parcelable

data class ShowDetail(
    var avatar: String? = "",
    var comment_number: Int? = 0,
    var content: String? = "",
    var content_url: List<String>? = listOf(),
    var end_content: String? = "",
    var fabulous: Int? = 0,
    var fabulous_number: Int? = 0,
    var id: Long = 0L,
    var nickname: String? = "",
    var push_time: String? = "",
    var account: String? = ""
) : Parcelable {
    /**
     * readValue restores null Int fields, and the final argument always sets account to an empty
     * string.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        ArrayList<String>().apply { source.readList(this, String::class.java.classLoader) },
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readLong(),
        source.readString(),
        source.readString(), ""
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(avatar)
        writeValue(comment_number)
        writeString(content)
        writeList(content_url)
        writeString(end_content)
        writeValue(fabulous)
        writeValue(fabulous_number)
        writeLong(id)
        writeString(nickname)
        writeString(push_time)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShowDetail> = object : Parcelable.Creator<ShowDetail> {
            override fun createFromParcel(source: Parcel): ShowDetail = ShowDetail(source)
            override fun newArray(size: Int): Array<ShowDetail?> = arrayOfNulls(size)
        }
    }
}
