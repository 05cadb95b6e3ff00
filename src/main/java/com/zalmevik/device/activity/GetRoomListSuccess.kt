/*
 * Replaces the activity's roomList contents with the received rooms, clearing it first so no
 * earlier entries remain, and then calls closeRefresh.
 */
package com.zalmevik.device.activity

import com.zalmevik.hismartsdk.service.home.bean.RoomBean

internal class GetRoomListSuccess(private val callback: GetRoomListCallback) : (MutableList<RoomBean>) -> Unit {
    override fun invoke(roomList: MutableList<RoomBean>) {
        callback.activity.roomList.clear()
        callback.activity.roomList.addAll(roomList)
        callback.activity.closeRefresh()
    }
}
