/*
 * Maps device type codes to numeric categories and uses the category to choose which property name
 * to read.
 */
package com.zalmevik.scene.util

import com.zalmevik.hismartsdk.service.device.bean.DeviceBean

/* Smart-1 -> 0
 * Smart-21 -> 1
 * Smart-2-V -> 3
 * 其他 -> 2
 */
fun getDeviceType(devTypeCode: String): Int {
    return when (devTypeCode) {
        "Smart-1" -> 0
        "Smart-21" -> 1
        "Smart-2-V" -> 3
        else -> 2
    }
}

fun getProperty(position: Int, device: DeviceBean): String {
    // Only category 1 yields humidity; every other code gives temp_in.
    return device.devTypeCode.takeIf { getDeviceType(it) == 1 }?.let {
        "humidity"
    } ?: "temp_in"
}
