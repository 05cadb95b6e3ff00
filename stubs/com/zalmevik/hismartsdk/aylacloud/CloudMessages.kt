// Stands in for the maker's cloud back end: the messages a device's warnings create, and what a device itself reports.
package com.zalmevik.hismartsdk.aylacloud

import com.google.gson.Gson
import com.zalmevik.hismartsdk.service.DeviceService
import com.zalmevik.hismartsdk.service.MessageService
import com.zalmevik.hismartsdk.service.message.bean.MsgBean
import com.zalmevik.hismartsdk.service.message.bean.MsgTypeStatusWarnBean

private fun isOn(value: Any?) = value == true || (value is Number && value.toDouble() != 0.0)

/**
 * Each warning property of the device's type (its warnings config) that [d] now has on and had off [before] becomes a
 * message, with the warning's message key, for the owner and each account the device is shared with, and a push
 * ("<device name>&<key>"); the push subscribers are told.
 */
internal fun CloudState.warn(d: Device, before: Map<String, Any>) {
    val type = DeviceTypes.of(d.model) ?: return
    val props = d.properties()
    val raised = type.warning.keys().asSequence().filter { isOn(props[it]) && !isOn(before[it]) }.toList()
    val to = listOf(d.owner) + shares.filter { it.devId == d.devId }.map { it.receiver }
    for (property in raised) {
        val key = type.warning.getString(property)
        val outlook = if (type.typeName.contains("Refrigerator")) props["t_outlook_type"]?.let { number(it) } ?: "" else ""
        val content = Gson().toJson(MsgTypeStatusWarnBean(d.devId, type.typeName, outlook, key))
        val now = System.currentTimeMillis().toString()
        to.forEach {
            messages.add(MsgBean(newId() + ";" + key, it, content, now))
            pushes.add(Push(it, "${d.nickName}&$key", "default"))
        }
    }
    if (raised.isNotEmpty()) MessageService.tellStatusWarn()
}

/**
 * What a device itself reports: its properties [props] changed (a bucket filled up, a filter is due). For a person
 * running the app or a test; a warning raised becomes a message, and the status listeners are told.
 */
fun CloudStore.setDeviceProperties(devId: String, props: Map<String, Any>) {
    val now = synchronized(this) {
        val d = state.devices.find { it.devId == devId } ?: return
        val before = LinkedHashMap(d.properties())
        d.properties().putAll(props.mapValues { it.value.asProp() })
        state.warn(d, before)
        save()
        LinkedHashMap(d.properties())
    }
    DeviceService.tellStatus { it.tellProperties(devId, devId, LinkedHashMap(now)) }
}
