// Stands in for the maker's cloud SDK: isWaterFull in its top-level form.
package com.zalmevik.hismartsdk.aylacloud.util

import com.zalmevik.hismartsdk.service.device.bean.DeviceBean

fun isWaterFull(device: DeviceBean): Boolean = device.isWaterFull()
