// Stands in for the maker's cloud SDK: the device service as a top-level property.
package com.zalmevik.hismartsdk

import com.zalmevik.hismartsdk.service.DeviceService

val deviceService: DeviceService get() = DeviceService
