/*
 * Carries a DeviceBean together with a mutable integer tag.
 */
package com.zalmevik.device.bean

import com.zalmevik.hismartsdk.service.device.bean.DeviceBean

class EventDeviceBean(
    val deviceBean: DeviceBean,
    var tag:Int
)
