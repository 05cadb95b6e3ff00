// Stands in for the maker's cloud SDK: a device's control config (JSON text; null for a model without data).
package com.zalmevik.hismartsdk.aylacloud.util

import com.zalmevik.hismartsdk.aylacloud.DeviceTypes
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean

fun DeviceBean.getConfigControl(): String? = DeviceTypes.of(devModel)?.control?.toString()
