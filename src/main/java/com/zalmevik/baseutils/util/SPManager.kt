/*
 * Stores login state, account details and app settings as top-level properties and functions, each
 * calling the imported spGet/spSet helpers with a fixed key. Several values can be reached both as
 * a property and as a plain get/set function over the same key, and @JvmName renames property
 * accessors whose default JVM names would clash with those functions. Some keys differ from the
 * property name: devSort uses sort, pushSwitch uses status, and hasReadPolicy uses updatePolicy.
 */
package com.zalmevik.baseutils.util

import pers.victor.ext.spGetBoolean
import pers.victor.ext.spGetInt
import pers.victor.ext.spGetString
import pers.victor.ext.spSetBoolean
import pers.victor.ext.spSetInt
import pers.victor.ext.spSetString

fun checkLogin(isLogin: Boolean) {
    spSetBoolean("isLogin", isLogin)
}

val isLogin: Boolean
    get() = spGetBoolean("isLogin", false)

var account: String
    /**
     * Without the rename, the setter would compile to setAccount(String), the same signature as
     * the function below.
     */
    @JvmName("putAccount") set(value) = spSetString("account", value)
    get() = spGetString("account")

fun setAccount(value: String) {
    account = value
}

/**
 * Reads pass the stored text through decode() and writes go through encode(), so writing pwd
 * directly with spSetString would skip the encoding.
 */
val pwd: String
    get() = spGetString("pwd").decode()

fun setPassWord(pwd: String) {
    spSetString("pwd", pwd.encode())
}

var passWord: String
    get() = pwd
    @JvmName("putPassWord") set(value) = setPassWord(value)

var nickName: String
    set(value) = spSetString("nickName", value)
    get() = spGetString("nickName")

var avatar: String
    set(value) = spSetString("avatar", value)
    get() = spGetString("avatar")

var devSort: String
    @JvmName("putDevSort") set(value) = spSetString("sort", value)
    @JvmName("devSort") get() = spGetString("sort")

fun getDevSort(): String = devSort

fun setDevSort(value: String) {
    devSort = value
}

var languageType: String
    set(value) = spSetString("languageType", value)
    get() = spGetString("languageType", "")

var temperatureMode: Int
    set(value) = spSetInt("temperatureMode", value)
    /**
     * Returns 1 when nothing has been stored.
     */
    @JvmName("temperatureMode") get() = spGetInt("temperatureMode", 1)

fun getTemperatureMode(): Int = temperatureMode

/**
 * Stored under the key status, and true until it is first set.
 */
var pushSwitch: Boolean
    set(value) = spSetBoolean("status", value)
    get() = spGetBoolean("status", true)

fun setLaunchFirst(launch: Boolean) {
    spSetBoolean("launch", launch)
}

/**
 * Returns true when the launch key is absent.
 */
fun getLaunchs(): Boolean {
    return spGetBoolean("launch", true)
}

/**
 * The same "launch" flag as properties: launchs and launchFirst read it, launchFirst writes it.
 */
val launchs: Boolean
    @JvmName("launchs") get() = getLaunchs()

var launchFirst: Boolean
    @JvmName("launchFirst") get() = getLaunchs()
    @JvmName("launchFirst") set(value) = setLaunchFirst(value)

fun setAppVersion(version: Int) {
    spSetInt("version", version)
}

fun getVersion(): Int {
    return spGetInt("version", 0)
}

/**
 * The same "version" value as properties.
 */
val version: Int
    @JvmName("version") get() = getVersion()

var appVersion: Int
    get() = getVersion()
    @JvmName("putAppVersion") set(value) = setAppVersion(value)

var hiddenDeviceList: String
    @JvmName("putHiddenDeviceList") set(value) = spSetString("hiddenDeviceList", value)
    /**
     * An empty store yields the string [] rather than an empty string.
     */
    @JvmName("hiddenDeviceList") get() = spGetString("hiddenDeviceList", "[]")

fun getHiddenDeviceList(): String = hiddenDeviceList

/**
 * This extension compiles to setHiddenDeviceList(String), which is why the property setter is
 * renamed putHiddenDeviceList.
 */
fun String.setHiddenDeviceList() {
    hiddenDeviceList = this
}

var hasReadPolicy: Boolean
    @JvmName("putHasReadPolicy") set(value) = spSetBoolean("updatePolicy", value)
    get() = spGetBoolean("updatePolicy", false)

fun setHasReadPolicy(value: Boolean) {
    hasReadPolicy = value
}


fun setInstanceId(instanceId: String) {
    spSetString("instanceId", instanceId)
}

fun getFcmInstanceId(): String {
    return spGetString("instanceId", "")
}


fun setForeground(resume: Boolean) {
    spSetBoolean("foreground", resume)
}
