/*
 * Holds one goods record that Moshi fills from JSON and that Android can pass between components
 * as a Parcelable. writeToParcel writes the seventeen fields in declaration order, and
 * CREATOR.createFromParcel reads them back in that same order to rebuild the object. Each nullable
 * Long goes out as an int presence flag, followed by the value only when it is present, while
 * strings are written directly.
 */
package com.privalio.qingteng.model

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GoodsInfo(
    val channel: String?,
    val createTime: String?,
    val description: String?,
    val id: Long?,
    val goodsName: String?,
    val onsale: Long?,
    val pic: String?,
    val price: Long?,
    val source: String?,
    val status: Long?,
    val stock: Long?,
    val supplierid: Long?,
    val tips: String?,
    val type: Long?,
    val unit: String?,
    val unittype: Long?,
    val priceDesc: String?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GoodsInfo> = object : Parcelable.Creator<GoodsInfo> {
            override fun newArray(size: Int): Array<GoodsInfo?> = Array(size) { null }

            // Each read must mirror the matching write in writeToParcel, because one step out of
            // order shifts every later field. A Long is read only when its flag is nonzero, so a
            // flag of 0 yields null and consumes no long.
            override fun createFromParcel(source: Parcel): GoodsInfo = GoodsInfo(
                source.readString(),
                source.readString(),
                source.readString(),
                if (source.readInt() != 0) source.readLong() else null,
                source.readString(),
                if (source.readInt() != 0) source.readLong() else null,
                source.readString(),
                if (source.readInt() != 0) source.readLong() else null,
                source.readString(),
                if (source.readInt() != 0) source.readLong() else null,
                if (source.readInt() != 0) source.readLong() else null,
                if (source.readInt() != 0) source.readLong() else null,
                source.readString(),
                if (source.readInt() != 0) source.readLong() else null,
                source.readString(),
                if (source.readInt() != 0) source.readLong() else null,
                source.readString()
            )
        }
    }

    /**
     * 0 declares that no special contents, such as file descriptors, are written.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(channel)
        dest.writeString(createTime)
        dest.writeString(description)
        // Example: id = 42 writes int 1 then long 42, while id = null writes only int 0, matching
        // the reader's flag check.
        when {
            id != null -> {
                dest.writeInt(1)
                dest.writeLong(id)
            }
            else -> dest.writeInt(0)
        }
        dest.writeString(goodsName)
        when {
            onsale != null -> {
                dest.writeInt(1)
                dest.writeLong(onsale)
            }
            else -> dest.writeInt(0)
        }
        dest.writeString(pic)
        when {
            price != null -> {
                dest.writeInt(1)
                dest.writeLong(price)
            }
            else -> dest.writeInt(0)
        }
        dest.writeString(source)
        when {
            status != null -> {
                dest.writeInt(1)
                dest.writeLong(status)
            }
            else -> dest.writeInt(0)
        }
        when {
            stock != null -> {
                dest.writeInt(1)
                dest.writeLong(stock)
            }
            else -> dest.writeInt(0)
        }
        when {
            supplierid != null -> {
                dest.writeInt(1)
                dest.writeLong(supplierid)
            }
            else -> dest.writeInt(0)
        }
        dest.writeString(tips)
        when {
            type != null -> {
                dest.writeInt(1)
                dest.writeLong(type)
            }
            else -> dest.writeInt(0)
        }
        dest.writeString(unit)
        when {
            unittype != null -> {
                dest.writeInt(1)
                dest.writeLong(unittype)
            }
            else -> dest.writeInt(0)
        }
        // priceDesc is written last and read last, so a new field must go at the same position in
        // both methods.
        dest.writeString(priceDesc)
    }
}
