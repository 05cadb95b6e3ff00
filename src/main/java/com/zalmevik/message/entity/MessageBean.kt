package com.zalmevik.message.entity

/**
 * A row of the message center: one status-warning message of a device. readStatus "1" is unread,
 * "2" read; msgId is "<id>;<message key>".
 */
data class MessageBean(
    val msgId: String = "",
    val warnContent: String = "",
    val startTime: String = "",
    val readStatus: String = "",
    val msgOnwerId: String = "",
    val devIcon: Int = 0,
    val devId: String = "",
    var devName: String = "",
    var isSelected: Boolean = false
)
