package com.zalmevik.baseutils

/**
 * The app's display names, set by App.onCreate before any screen opens.
 */
object AppConfig {
    var appName: String = ""
    var appNameSub: String = ""

    @JvmName("appName")
    fun getAppName() = appName

    @JvmName("appNameSub")
    fun getAppNameSub() = appNameSub
}
