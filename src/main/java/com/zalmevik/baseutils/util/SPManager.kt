package com.zalmevik.baseutils.util

import pers.victor.ext.spGetBoolean
import pers.victor.ext.spGetInt
import pers.victor.ext.spGetString
import pers.victor.ext.spSetBoolean
import pers.victor.ext.spSetInt
import pers.victor.ext.spSetString

/**
 * Login state is kept under "isLogin" and reads as false until something writes it.
 */
fun checkLogin(isLogin: Boolean) {
    spSetBoolean("isLogin", isLogin)
}

fun isLogin(): Boolean {
    return spGetBoolean("isLogin", false)
}

var account: String
    set(value) = spSetString("account", value)
    get() = spGetString("account")

/**
 * Written through encode and read through decode. Both must stay paired, or values saved earlier
 * no longer read back.
 */
val pwd: String
    get() = decode(spGetString("pwd"))

fun setPassWord(pwd: String) {
    spSetString("pwd", encode(pwd))
}

var nickName: String
    set(value) = spSetString("nickName", value)
    get() = spGetString("nickName")

var avatar: String
    set(value) = spSetString("avatar", value)
    get() = spGetString("avatar")

/**
 * Stored keys differ from property names here, in pushSwitch and in hasReadPolicy. Changing a key
 * string strands values already saved on the device.
 */
var devSort: String
    set(value) = spSetString("sort", value)
    get() = spGetString("sort")

var languageType: String
    set(value) = spSetString("languageType", value)
    get() = spGetString("languageType", "")

var temperatureMode: Int
    set(value) = spSetInt("temperatureMode", value)
    get() = spGetInt("temperatureMode", 1)

/**
 * Defaults to true, so push counts as on until it is switched off.
 */
var pushSwitch: Boolean
    set(value) = spSetBoolean("status", value)
    get() = spGetBoolean("status", true)

fun setLaunchFirst(launch: Boolean) {
    spSetBoolean("launch", launch)
}

/**
 * Reads true until setLaunchFirst(false) has been stored, as on a fresh install.
 */
fun getLaunchs(): Boolean {
    return spGetBoolean("launch", true)
}

fun setAppVersion(version: Int) {
    spSetInt("version", version)
}

fun getVersion(): Int {
    return spGetInt("version", 0)
}

/**
 * Defaults to "[]" rather than an empty string, so an unset value still reads as an empty list.
 */
var hiddenDeviceList: String
    set(value) = spSetString("hiddenDeviceList", value)
    get() = spGetString("hiddenDeviceList", "[]")

var hasReadPolicy: Boolean
    set(value) = spSetBoolean("updatePolicy", value)
    get() = spGetBoolean("updatePolicy", false)


fun setInstanceId(list: String) {
    spSetString("instanceId", list)
}

fun getFcmInstanceId(): String {
    return spGetString("instanceId", "")
}


fun setForeground(resume: Boolean) {
    spSetBoolean("foreground", resume)
}
