/*
 * Holds shared string constants: a key name for a Wi-Fi SSID and lowercase language codes, two of
 * which carry region suffixes.
 */
package com.zalmevik.baseutils.util

// 字符常量
const val WIFI_SSID = "wifiSSID"

// Language
const val bg = "bg"
const val ar = "ar"
const val zh_CN = "zh_cn"
/**
 * Taiwan and Hong Kong share the single value zh_tw.
 */
const val zh_TW_HK = "zh_tw"
const val hr = "hr"
const val cs = "cs"
const val da = "da"
const val nl = "nl"
const val en = "en"
const val fr = "fr"
const val de = "de"
const val hu = "hu"
const val `it` = "it"
const val ja = "ja"
const val ko = "ko"
const val pl = "pl"
const val pt = "pt"
const val ru = "ru"
const val sr = "sr"
const val sk = "sk"
const val sl = "sl"
const val es = "es"
const val ro = "ro"
const val iw = "iw"
const val uk = "uk"
