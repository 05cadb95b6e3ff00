// Stands in for the maker's cloud SDK status-warning message content: the device, its type name, the refrigerator
// outlook ("1" to "3", else "") and the warning's message key.
package com.zalmevik.hismartsdk.service.message.bean

data class MsgTypeStatusWarnBean(
    val deviceid: String = "",
    val devTypeCode: String = "",
    val deviceSubTypeCode: String = "",
    val warning: String = ""
)
