// Stands in for the maker's cloud SDK: a device's one-line status, segments joined by "/ ". A refrigerator gives one
// "compartment:temperature" segment per compartment it has; others give their mode and set temperature or humidity.
package com.zalmevik.hismartsdk.aylacloud.util

import android.content.Context
import com.zalmevik.hismartsdk.aylacloud.DeviceTypes
import com.zalmevik.hismartsdk.aylacloud.number
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean

fun DeviceBean.getBriefStatus(context: Context): String {
    val type = DeviceTypes.of(devModel) ?: return ""
    val props = devicePropList
    val unit = if (type.read(props, "temperature_measure") == "fahrenheit") "°F" else "°C"
    val rooms = type.rooms
    if (rooms != null) {
        val present = (props[rooms.getString("property")] as? Number)?.toInt() ?: 0
        val list = rooms.getJSONArray("rooms")
        return (0 until list.length()).map { list.getJSONObject(it) }
            .filter { (present shr it.getInt("bit")) and 1 == 1 }
            .joinToString("/ ") { "${it.getString("name").toMultiLanguage(context)}:${number(props[it.getString("temperature")])}$unit" }
    }
    return listOfNotNull(
        type.read(props, "mode")?.toMultiLanguage(context),
        type.read(props, "temperature")?.let { it + unit } ?: type.read(props, "set_humidity")?.let { "$it%" }
    ).joinToString("/ ")
}
