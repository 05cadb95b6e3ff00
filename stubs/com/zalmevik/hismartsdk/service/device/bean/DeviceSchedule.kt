// Stands in for the maker's cloud SDK: a device's one-shot timer (status "1" active), sent to the control page as JSON.
package com.zalmevik.hismartsdk.service.device.bean

data class DeviceSchedule(
    val devId: String,
    var status: String = "",
    val startDate: String = "",
    val startTime: String = "",
    val workTime: String = "",
    val propName: String = "",
    val value: String = ""
)
