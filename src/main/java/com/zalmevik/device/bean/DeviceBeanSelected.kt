/*
 * Pairs a DeviceBean with a mutable selection flag.
 */
package com.zalmevik.device.bean

import com.zalmevik.hismartsdk.service.device.bean.DeviceBean

class DeviceBeanSelected(
    var isSelected: Boolean, //是否选中
    val deviceBean: DeviceBean
)
