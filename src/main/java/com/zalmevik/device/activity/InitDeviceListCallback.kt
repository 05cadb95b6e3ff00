/*
 * Registers success and failure handlers on the device-list request, and both handlers reach the
 * activity through this object's activity field.
 */
package com.zalmevik.device.activity

import com.zalmevik.hismartsdk.service.Callback
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean

internal class InitDeviceListCallback(val activity: DeviceManagementActivity) : (Callback<MutableList<DeviceBean>>) -> Unit {
    override fun invoke(callback: Callback<MutableList<DeviceBean>>) {
        callback.success(InitDeviceListSuccess(this))
        callback.failure(InitDeviceListFailure(this))
    }
}
