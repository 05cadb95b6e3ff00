/*
 * A failed device-list request only calls closeRefresh, so the current device list stays on
 * screen.
 */
package com.zalmevik.device.activity

import com.zalmevik.hismartsdk.service.FailureBean

internal class InitDeviceListFailure(private val callback: InitDeviceListCallback) : (FailureBean) -> Unit {
    override fun invoke(failureBean: FailureBean) {
        callback.activity.closeRefresh()
    }
}
