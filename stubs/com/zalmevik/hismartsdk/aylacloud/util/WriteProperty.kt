// Stands in for the maker's cloud SDK: sets a control config entry of a device by option or attribute name, and
// answers the name it had before. With local true only the bean changes (demo devices); else the device is sent it.
package com.zalmevik.hismartsdk.aylacloud.util

import com.zalmevik.hismartsdk.aylacloud.DeviceTypes
import com.zalmevik.hismartsdk.aylacloud.answer
import com.zalmevik.hismartsdk.aylacloud.control
import com.zalmevik.hismartsdk.aylacloud.fail
import com.zalmevik.hismartsdk.aylacloud.seen
import com.zalmevik.hismartsdk.service.Callback
import com.zalmevik.hismartsdk.service.FailureBean.UNKNOWN_ERROR
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean

fun DeviceBean.writeProperty(name: String, value: String, local: Boolean, cb: Callback<String>.() -> Unit) =
    writeDeviceProperty(this, name, value, local, cb)

internal fun writeDeviceProperty(device: DeviceBean, name: String, value: String, local: Boolean, cb: Callback<String>.() -> Unit) =
    answer(cb) {
        val type = DeviceTypes.of(device.devModel) ?: fail(UNKNOWN_ERROR)
        val entry = type.control.optJSONObject(name) ?: fail(UNKNOWN_ERROR)
        val code = type.choices(entry).firstOrNull { it.getString("name") == value }?.getInt("value") ?: fail(UNKNOWN_ERROR)
        val bit = entry.optJSONObject("bit")
        val property = type.propertyOf(entry)
        if (local) {
            val props = device.devicePropList
            val before = type.read(props, name)
            props[property] = if (bit == null) code else {
                writeBit(bit.getInt("bitIndex"), bit.getInt("bitNumber"), (props[property] as? Number)?.toInt() ?: 0, code)
            }
            before ?: ""
        } else {
            val d = seen(device.devId).first
            val before = type.read(d.properties(), name)
            control(d, mapOf(type.command(name, value)!!))
            before ?: ""
        }
    }
