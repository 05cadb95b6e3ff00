// Stands in for the maker's cloud SDK: the device's temperature unit, "centigrade" or "fahrenheit".
package com.zalmevik.hismartsdk.aylacloud.util

import com.zalmevik.hismartsdk.service.device.bean.DeviceBean

fun getTemperatureMode(device: DeviceBean): String = device.readProperty("temperature_measure") ?: "centigrade"
