// Stands in for the maker's cloud SDK automation trigger: device [deviceId]'s property [statusValue] compared with
// [statusParamValue] by [operateType] ("1" equal, "5" at least, "6" below); [statusName] is the app's text of it.
package com.zalmevik.hismartsdk.service.scene.bean

data class SceneConditionBean(
    val wifiId: String,
    val deviceId: String,
    val deviceName: String,
    val statusValue: String,
    val statusName: String,
    val operateType: String,
    val statusParamValue: Int
)
