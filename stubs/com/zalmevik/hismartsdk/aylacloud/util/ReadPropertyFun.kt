// Stands in for the maker's cloud SDK: readProperty in its top-level form.
package com.zalmevik.hismartsdk.aylacloud.util

import com.zalmevik.hismartsdk.service.device.bean.DeviceBean

fun readProperty(device: DeviceBean, name: String): String? = device.readProperty(name)
