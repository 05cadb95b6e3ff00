/*
 * Describes a device type; every field defaults to an empty string, so it builds with no
 * arguments.
 */
package com.zalmevik.device.bean

data class DeviceTypeBean(
    var deviceTypeCode: String = "",//设备类型
    var deviceSubTypeCode: String = "",//设备子类型
    var deviceTypeName: String = "",//设备名字
    var deviceTypeIcon: String = "",//设备图标
    var deviceTypePic: String = "",//设备图片
    var attentionUrl: String = "",//注意事项url
    var faqUrl: String = "",
)
