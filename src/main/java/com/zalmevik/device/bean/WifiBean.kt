package com.zalmevik.device.bean

/**
 * wifi列表bean
 */
class WifiBean(
    var isSelected: Boolean, //选中
    val ssid: String = ""
)
