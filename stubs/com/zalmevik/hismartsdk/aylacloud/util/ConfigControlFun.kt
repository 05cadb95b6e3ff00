// Stands in for the maker's cloud SDK: a device's control config, in its top-level form.
package com.zalmevik.hismartsdk.aylacloud.util

import com.zalmevik.hismartsdk.service.device.bean.DeviceBean

fun getConfigControl(device: DeviceBean): String? = device.getConfigControl()
