package com.zalmevik.baseutils.util

import com.zalmevik.base.R

/**
 * The icon of a device type name (DeviceBean.devTypeName): Refrigerator1 to 3 have their own,
 * any other refrigerator shows the second; air conditioners are the fallback.
 */
fun String.getDeviceIcon(): Int = when {
    this == "Refrigerator1" -> R.drawable.ic_refrigerator1
    this == "Refrigerator3" -> R.drawable.ic_refrigerator3
    contains("Refrigerator") -> R.drawable.ic_refrigerator2
    this == "Dehumidifier" -> R.drawable.ic_dehumidifier
    this == "MobileAirConditioner" -> R.drawable.ic_mobile_air_conditioner
    else -> R.drawable.ic_air_conditioner
}

@JvmName("deviceIcon")
fun getDeviceIcon(type: String): Int = type.getDeviceIcon()
