/*
 * Wraps a DeviceBean in a DeviceBeanSelected built with false and that bean, usable as a
 * list-mapping function.
 */
package com.zalmevik.device.activity

import com.zalmevik.device.bean.DeviceBeanSelected
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean

internal object NotifyDateChangedMapper: (DeviceBean) -> DeviceBeanSelected {
    override fun invoke(deviceBean: DeviceBean) = DeviceBeanSelected(false, deviceBean)
}
