/*
 * Passes the received devices to the activity's notifyDateChanged, and then calls closeRefresh
 * once the list has been handed over.
 */
package com.zalmevik.device.activity

import com.zalmevik.hismartsdk.service.device.bean.DeviceBean

internal class InitDeviceListSuccess(private val callback: InitDeviceListCallback) : (MutableList<DeviceBean>) -> Unit {
    override fun invoke(deviceList: MutableList<DeviceBean>) {
        callback.activity.notifyDateChanged(deviceList)
        callback.activity.closeRefresh()
    }
}
