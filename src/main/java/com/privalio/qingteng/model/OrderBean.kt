/*
 * Carries a payment order's fields, which Moshi parses from JSON and Android can pass between
 * components as a Parcelable. writeToParcel writes the thirteen strings and then the state, and
 * Creator.createFromParcel reads them back in exactly that order. The two methods must therefore
 * change together: a field added or moved in one but not the other shifts every later read.
 */
package com.privalio.qingteng.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OrderBean(
    val appid: String?,

    val nonceStr: String?,

    val wxPackage: String?,

    val signType: String?,

    val paySign: String?,

    val payOrderid: String?,

    val prePayId: String?,

    val parterId: String?,

    val channel: String?,

    val payInfoStr: String?,

    val productid: String?,

    val timeStamp: String?,

    val coupon: String?,

    val state: Int?

) :Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appid)
        parcel.writeString(nonceStr)
        parcel.writeString(wxPackage)
        parcel.writeString(signType)
        parcel.writeString(paySign)
        parcel.writeString(payOrderid)
        parcel.writeString(prePayId)
        parcel.writeString(parterId)
        parcel.writeString(channel)
        parcel.writeString(payInfoStr)
        parcel.writeString(productid)
        parcel.writeString(timeStamp)
        parcel.writeString(coupon)
        // A nullable Int has no parcel writer of its own, so a marker int comes first. State 3
        // writes 1 then 3, while a null state writes only 0, which the reader turns back into
        // null.
        if (state!=null){
            parcel.writeInt(1)
            parcel.writeInt(state)
        }else{
            parcel.writeInt(0)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderBean> = Creator()
    }

    class Creator : Parcelable.Creator<OrderBean> {
        override fun createFromParcel(parcel: Parcel): OrderBean {
            return OrderBean(
                appid = parcel.readString(),
                nonceStr = parcel.readString(),
                wxPackage = parcel.readString(),
                signType = parcel.readString(),
                paySign = parcel.readString(),
                payOrderid = parcel.readString(),
                prePayId = parcel.readString(),
                parterId = parcel.readString(),
                channel = parcel.readString(),
                payInfoStr = parcel.readString(),
                productid = parcel.readString(),
                timeStamp = parcel.readString(),
                coupon = parcel.readString(),
                state = if (parcel.readInt() != 0) parcel.readInt() else null

            )
        }

        /**
         * Returns an array of the requested size filled with nulls, for the platform to fill.
         */
        override fun newArray(size: Int): Array<OrderBean?> {
            return arrayOfNulls(size)
        }

    }

}
