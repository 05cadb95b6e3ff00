/*
 * Nests per-device objects that hold a device's type name, type code and Wi-Fi type string.
 */
package com.zalmevik.baseutils.util

// 产品相关信息
object Devices {

    // 空调
    object AIAirConditioner {
        const val deviceTypeName = "AIAirConditioner"
        const val deviceTypeCode = "Smart-3"
        const val deviceWifiType = "ai_ac_wifi"
    }

}
