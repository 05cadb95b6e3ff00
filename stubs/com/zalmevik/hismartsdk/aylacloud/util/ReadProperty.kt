// Stands in for the maker's cloud SDK: what a control config entry (e.g. "power_on_off") reads in a device's
// properties: its option or attribute name ("open"), or its number as text; null if the model has no such entry.
package com.zalmevik.hismartsdk.aylacloud.util

import com.zalmevik.hismartsdk.aylacloud.DeviceTypes
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean

fun DeviceBean.readProperty(name: String): String? = DeviceTypes.of(devModel)?.read(devicePropList, name)
