// Stands in for the maker's cloud SDK: writeProperty in its top-level form, sent to the device.
package com.zalmevik.hismartsdk.aylacloud.util

import com.zalmevik.hismartsdk.service.Callback
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean

fun writeProperty(device: DeviceBean, name: String, value: String, cb: (Callback<String>) -> Unit) =
    writeDeviceProperty(device, name, value, false, cb)
