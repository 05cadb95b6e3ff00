// Stands in for the maker's cloud SDK: a device's warnings config, in its top-level form.
package com.zalmevik.hismartsdk.aylacloud.util

import com.zalmevik.hismartsdk.service.device.bean.DeviceBean

fun getConfigWarning(device: DeviceBean): String? = device.getConfigWarning()
