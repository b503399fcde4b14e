/*
 * Holds one cart line and flattens it into a Parcel, including the client-side selected flag that
 * the primary constructor does not take. The secondary constructor that takes selected lets the
 * Parcel constructor restore that flag. writeToParcel and the Parcel constructor must keep the
 * same field order and kinds.
 */
package com.evdatec.data.bean

import android.os.Parcel
import android.os.Parcelable
import com.evdatec.ext.formatMoneyShow

/**
 * 购物车条目
 */
data class Cart(
    var id: Long = 0L, // 购物车条目 id
    var g_id: Long = 0L, // 商品 id
    var type: Long = 0L, // 规格 id
    var number: Long = 0L, // 数量
    var name: String? = "",
    var fname: String? = "", // 规格名
    var image_url: List<String>? = arrayListOf(),
    var current_price: String? = "",
    var price: String? = "", // 规格价
    var advanceSale: String? = "", // "1" 预售
    var goods_status: Int? = 1, // 0 下架，1 在售
    var stock: Int = 0 // 库存
) : Parcelable {
    /**
     * Declared outside the constructor, so it is left out of equals and hashCode: a refreshed list
     * still finds the ticked items (MainViewModel.cartList).
     */
    var selected = false // 选中的，临时数据

    constructor(
        id: Long, g_id: Long, type: Long, number: Long, name: String?, fname: String?,
        image_url: List<String>?, current_price: String?, price: String?, selected: Boolean,
        advanceSale: String?, goods_status: Int?, stock: Int
    ) : this(id, g_id, type, number, name, fname, image_url, current_price, price, advanceSale, goods_status, stock) {
        this.selected = selected
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    constructor(source: Parcel) : this(
        source.readLong(),
        source.readLong(),
        source.readLong(),
        source.readLong(),
        source.readString(),
        source.readString(),
        ArrayList<String>().apply { source.readList(this, String::class.java.classLoader) },
        source.readString(),
        source.readString(),
        1 == source.readInt(),
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readInt()
    )

    /**
     * A price string that parses as a number is formatted, so "12.5" goes through formatMoneyShow.
     * Text that does not parse, such as "", is returned unchanged, and null stays null.
     */
    fun current_price_show(): String? = current_price?.toDoubleOrNull()?.formatMoneyShow() ?: current_price

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeLong(g_id)
        writeLong(type)
        writeLong(number)
        writeString(name)
        writeString(fname)
        // A null image_url comes back as an empty list, because the Parcel constructor always
        // hands readList a fresh ArrayList to fill.
        writeList(image_url)
        writeString(current_price)
        writeString(price)
        writeInt(if (selected) 1 else 0)
        writeString(advanceSale)
        // goods_status is nullable, so it goes through writeValue and is cast back to Int? when
        // read.
        writeValue(goods_status)
        writeInt(stock)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Cart> = object : Parcelable.Creator<Cart> {
            override fun createFromParcel(source: Parcel): Cart = Cart(source)
            override fun newArray(size: Int): Array<Cart?> = arrayOfNulls(size)
        }
    }
}
