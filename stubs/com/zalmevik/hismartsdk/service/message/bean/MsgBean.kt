// Stands in for the maker's cloud SDK message record (its class name is never used by the app): readStatus "1" unread,
// "2" read; content is a MsgTypeStatusWarnBean as JSON; msgId is "<id>;<message key>".
package com.zalmevik.hismartsdk.service.message.bean

data class MsgBean(
    val msgId: String = "",
    val msgOwnerId: String = "",
    val content: String = "",
    val startTime: String = "",
    var readStatus: String = "1"
)
