// Stands in for the maker's cloud SDK scene command: the value [cmdParm] that a scene sends to property [cmdId] of
// device [deviceId]; [cmdName] is the app's "property.action;" text of it.
package com.zalmevik.hismartsdk.service.scene.bean

data class SceneCmdBean(
    val wifiId: String,
    val deviceId: String,
    val deviceName: String,
    val cmdId: String,
    val cmdParm: Int,
    val cmdName: String
)
