// Stands in for the maker's cloud SDK: a device's warnings config, {warning property: message key} as JSON text.
package com.zalmevik.hismartsdk.aylacloud.util

import com.zalmevik.hismartsdk.aylacloud.DeviceTypes
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean

fun DeviceBean.getConfigWarning(): String? = DeviceTypes.of(devModel)?.warning?.toString()
