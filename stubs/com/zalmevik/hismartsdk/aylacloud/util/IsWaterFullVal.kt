// Stands in for the maker's cloud SDK: isWaterFull as an extension property.
package com.zalmevik.hismartsdk.aylacloud.util

import com.zalmevik.hismartsdk.service.device.bean.DeviceBean

val DeviceBean.isWaterFull: Boolean get() = isWaterFull()
