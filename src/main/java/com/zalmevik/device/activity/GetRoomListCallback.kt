/*
 * Registers success and failure handlers on a room-list request, and each handler reaches the
 * activity through this object's activity field.
 */
package com.zalmevik.device.activity

import com.zalmevik.hismartsdk.service.Callback
import com.zalmevik.hismartsdk.service.home.bean.RoomBean

internal class GetRoomListCallback(val activity: DeviceManagementActivity) : (Callback<MutableList<RoomBean>>) -> Unit {
    override fun invoke(callback: Callback<MutableList<RoomBean>>) {
        callback.success(GetRoomListSuccess(this))
        callback.failure(GetRoomListFailure(this))
    }
}
