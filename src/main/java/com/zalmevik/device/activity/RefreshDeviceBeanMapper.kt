/*
 * Unwraps a DeviceBeanSelected to its deviceBean, the reverse of the wrapping done by
 * NotifyDateChangedMapper.
 */
package com.zalmevik.device.activity

import com.zalmevik.device.bean.DeviceBeanSelected
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean

internal object RefreshDeviceBeanMapper: (DeviceBeanSelected) -> DeviceBean {
    override fun invoke(selected: DeviceBeanSelected) = selected.deviceBean
}
