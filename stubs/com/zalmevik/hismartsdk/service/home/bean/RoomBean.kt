// Stands in for the maker's cloud SDK room bean. Room ids: "0" is the app's all-devices tab, "1" the home's default room.
package com.zalmevik.hismartsdk.service.home.bean

import android.os.Parcel
import android.os.Parcelable

data class RoomBean(
    var roomId: String,
    @get:JvmName("roomNameProperty")
    var roomName: String,
    val homeId: String = "",
    /** "1" for the home's default room, which cannot be deleted; "0" for the others. */
    val defaultRoom: String = "0"
) : Parcelable {

    fun getRoomName(): String = roomName

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(roomId)
        dest.writeString(roomName)
        dest.writeString(homeId)
        dest.writeString(defaultRoom)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RoomBean> {
            override fun createFromParcel(source: Parcel) =
                RoomBean(source.readString()!!, source.readString()!!, source.readString()!!, source.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<RoomBean>(size)
        }
    }
}
