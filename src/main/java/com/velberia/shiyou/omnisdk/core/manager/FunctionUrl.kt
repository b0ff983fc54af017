/*
 * Carries two strings through an Android Parcel. writeToParcel writes channelParams and then
 * crash, and the Creator reads them back in that same order, so the two sides must change
 * together.
 */
package com.velberia.shiyou.omnisdk.core.manager

import android.os.Parcel
import android.os.Parcelable

data class FunctionUrl(val channelParams: String, val crash: String) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(channelParams)
        parcel.writeString(crash)
    }


    class Creator : Parcelable.Creator<FunctionUrl> {

        override fun createFromParcel(source: Parcel): FunctionUrl {
            // If the parcel holds a null string at either position, the !! operator throws a
            // NullPointerException.
            return FunctionUrl(source.readString()!!, source.readString()!!)
        }

        override fun newArray(size: Int): Array<FunctionUrl?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FunctionUrl> = Creator()
    }
}
