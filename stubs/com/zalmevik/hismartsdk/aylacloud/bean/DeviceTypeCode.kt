// Stands in for the maker's cloud SDK: the type codes of the four kinds of device the app can add.
package com.zalmevik.hismartsdk.aylacloud.bean

enum class DeviceTypeCode(val code: String) {
    AirConditioner("Smart-1"),
    MobileAirConditioner("Smart-56"),
    Dehumidifier("Smart-21"),
    Refrigerator("Smart-2")
}
