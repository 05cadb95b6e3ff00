/*
 * Data class pairing a ShareDevice with an optional DeviceBean and a selection flag; equality and
 * copy cover all three properties.
 */
package com.zalmevik.device.entity

import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.hismartsdk.service.device.bean.ShareDevice

data class ShareDeviceBean(
    var isSelect: Boolean = false,
    var shareDevice: ShareDevice,
    var deviceBean: DeviceBean?
)
