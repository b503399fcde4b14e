/*
 * Carries one system message or announcement as a Parcelable, so it can travel in an Intent or
 * Bundle: writeToParcel flattens the id and the five strings, and CREATOR rebuilds a Message
 * through the Parcel constructor. Any of the strings may be null, since writeString and readString
 * both accept null.
 */
package com.evdatec.data.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 系统消息、公告
 */
data class Message(
    var id: Long = 0L,
    var title: String? = "",
    var push_time: String? = "", // 发布时间
    var content: String? = "", // 内容（HTML）
    var msg_desc: String? = "", // 摘要
    var image_url: String? = ""
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    constructor(source: Parcel) : this(
        source.readLong(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeString(title)
        writeString(push_time)
        writeString(content)
        writeString(msg_desc)
        writeString(image_url)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a plain static field, which is the name the platform looks
         * up when it unparcels a Message.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Message> = object : Parcelable.Creator<Message> {
            override fun createFromParcel(source: Parcel): Message = Message(source)
            override fun newArray(size: Int): Array<Message?> = arrayOfNulls(size)
        }
    }
}
