// Stands in for the maker's cloud SDK: a device's connection to the cloud.
package com.zalmevik.hismartsdk.service.device.bean

enum class DeviceNetStatusEnum {
    ONLINE, OFFLINE
}
