package com.zalmevik.device.activity

import com.zalmevik.hismartsdk.service.Callback

/**
 * Answers the long-press removal of a shared-in device: the same handlers as an unbind from the
 * long press.
 */
internal class ShareDeviceDeleteAction(private val action: LongClickDeleteAction) : (Callback<List<String>>) -> Unit {
    override fun invoke(callback: Callback<List<String>>) {
        val deleteCallback = LongClickDeleteCallback(action.activity, action.deviceBean)
        callback.success(LongClickDeleteSuccess(deleteCallback))
        callback.failure(LongClickDeleteFailure(deleteCallback))
    }
}
