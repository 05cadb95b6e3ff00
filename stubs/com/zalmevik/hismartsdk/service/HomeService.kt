// Stands in for the maker's cloud home service: the signed-in account's rooms, kept by the local stand-in.
package com.zalmevik.hismartsdk.service

import com.zalmevik.hismartsdk.aylacloud.answer
import com.zalmevik.hismartsdk.aylacloud.emptyRoom
import com.zalmevik.hismartsdk.aylacloud.fail
import com.zalmevik.hismartsdk.service.FailureBean.ROOM_IS_EXIST_ERROR
import com.zalmevik.hismartsdk.service.FailureBean.UNKNOWN_ERROR
import com.zalmevik.hismartsdk.service.home.bean.RoomBean

object HomeService {

    /** Copies, so that the app's edits do not reach the store. */
    fun getRoomList(cb: Callback<MutableList<RoomBean>>.() -> Unit) = answer(cb) {
        home().rooms.map { it.copy() }.toMutableList()
    }

    /** roomId "" makes a new room and answers its id; otherwise renames that room and answers its id. */
    fun saveRoom(room: RoomBean, cb: Callback<String>.() -> Unit) = answer(cb) {
        val home = home()
        if (home.rooms.any { it.roomName == room.roomName && it.roomId != room.roomId }) fail(ROOM_IS_EXIST_ERROR)
        if (room.roomId.isEmpty()) {
            val id = (home.nextRoomId++).toString()
            home.rooms.add(RoomBean(id, room.roomName, home.homeId))
            id
        } else {
            val stored = home.rooms.find { it.roomId == room.roomId } ?: fail(UNKNOWN_ERROR)
            stored.roomName = room.roomName
            stored.roomId
        }
    }

    /** The default room cannot be deleted. */
    fun deleteRoom(roomId: String, cb: Callback<Unit>.() -> Unit) = answer(cb) {
        val home = home()
        val room = home.rooms.find { it.roomId == roomId } ?: fail(UNKNOWN_ERROR)
        if (room.defaultRoom == "1") fail(UNKNOWN_ERROR)
        emptyRoom(roomId)
        home.rooms.remove(room)
    }
}
