// Stands in for the maker's cloud SDK: the device service as a top-level function.
package com.zalmevik.hismartsdk

import com.zalmevik.hismartsdk.service.DeviceService

fun getDeviceService(): DeviceService = DeviceService
