/*
 * Mutable holder pairing an SSID string, empty until set, with a selection flag.
 */
package com.zalmevik.device.entity

/**
 * 配网扫描到的Ssid.
 * */
class ScanResultEntity {
    var ssid = ""

    var isSelect = false
}
