// Stands in for the maker's cloud SDK: whether the device's water bucket is full (its f_e_waterfull is 1).
package com.zalmevik.hismartsdk.aylacloud.util

import com.zalmevik.hismartsdk.service.device.bean.DeviceBean

fun DeviceBean.isWaterFull(): Boolean = (devicePropList["f_e_waterfull"] as? Number)?.toInt() == 1
