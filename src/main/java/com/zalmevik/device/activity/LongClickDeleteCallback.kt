/*
 * Registers handlers for deleting one device, carrying both the activity and the DeviceBean being
 * deleted so the success handler can find matching list entries.
 */
package com.zalmevik.device.activity

import com.zalmevik.hismartsdk.service.Callback
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean

internal class LongClickDeleteCallback(
    internal val activity: DeviceManagementActivity,
    internal val deviceBean: DeviceBean
) : (Callback<List<String?>>) -> Unit {
    override fun invoke(callback: Callback<List<String?>>) {
        callback.success(LongClickDeleteSuccess(this))
        callback.failure(LongClickDeleteFailure(this))
    }
}
