/*
 * A failed room-list request only calls closeRefresh and leaves the activity's roomList as it was.
 */
package com.zalmevik.device.activity

import com.zalmevik.hismartsdk.service.FailureBean

internal class GetRoomListFailure(private val callback: GetRoomListCallback) : (FailureBean) -> Unit {
    override fun invoke(failureBean: FailureBean) {
        callback.activity.closeRefresh()
    }
}
