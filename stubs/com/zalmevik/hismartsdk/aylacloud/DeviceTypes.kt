// Stands in for the maker's device-type configuration: the data in device-types.json beside this file.
package com.zalmevik.hismartsdk.aylacloud

import com.zalmevik.hismartsdk.aylacloud.util.writeBitWithEnableBit
import org.json.JSONObject

/** One device model: its type, control and warning configs, the properties a new device starts with. */
internal class DeviceType(val model: String, json: JSONObject) {
    val typeCode: String = json.getString("typeCode")
    val typeName: String = json.getString("typeName")
    val control: JSONObject = json.getJSONObject("control")
    val warning: JSONObject = json.getJSONObject("warning")
    val defaults: JSONObject = json.getJSONObject("defaults")
    /** Refrigerators: which compartments f_room_type says are there, and each one's set temperature. */
    val rooms: JSONObject? = json.optJSONObject("rooms")

    /** The bit fields (bitIndex, bitNumber) that the control config keeps in the device property [property]. */
    fun fieldsOf(property: String): List<Pair<Int, Int>> = control.keys().asSequence()
        .mapNotNull { control.getJSONObject(it).optJSONObject("bit") }
        .filter { control.optJSONObject(it.getString("function"))?.optString("property") == property }
        .map { it.getInt("bitIndex") to it.getInt("bitNumber") }
        .toList()

    /** The device property that control entry [entry] reads: its bit function's property, or its own. */
    fun propertyOf(entry: JSONObject): String = entry.optJSONObject("bit")
        ?.let { control.getJSONObject(it.getString("function")).getString("property") }
        ?: entry.getString("property")

    /** The number control entry [name] holds in [props]: a bit field of a word, or a whole property; null if none. */
    fun valueOf(props: Map<String, Any?>, name: String): Number? {
        val entry = control.optJSONObject(name) ?: return null
        val value = props[propertyOf(entry)] as? Number ?: return null
        val bit = entry.optJSONObject("bit") ?: return value
        return readBit(bit.getInt("bitIndex"), bit.getInt("bitNumber"), value.toInt())
    }

    /** What control entry [name] reads in [props]: the name of its option or attribute, else its number as text. */
    fun read(props: Map<String, Any?>, name: String): String? {
        val value = valueOf(props, name) ?: return null
        val entry = control.getJSONObject(name)
        return if (entry.has("options") || entry.has("attributes")) {
            choices(entry).firstOrNull { it.getLong("value") == value.toLong() }?.getString("name")
        } else {
            number(value)
        }
    }

    /** The command that sets control entry [name] to its option or attribute [choice], as writeProperty sends it. */
    fun command(name: String, choice: String): Pair<String, Any>? {
        val entry = control.optJSONObject(name) ?: return null
        val code = choices(entry).firstOrNull { it.getString("name") == choice }?.getInt("value") ?: return null
        val bit = entry.optJSONObject("bit") ?: return propertyOf(entry) to code
        return propertyOf(entry) to writeBitWithEnableBit(bit.getInt("bitIndex"), bit.getInt("bitNumber"), 0, code)
    }

    /** The options of [entry], or its attributes value_0, value_1 ... */
    fun choices(entry: JSONObject): List<JSONObject> {
        val options = entry.optJSONArray("options")
        if (options != null) return (0 until options.length()).map { options.getJSONObject(it) }
        val attributes = entry.optJSONObject("attributes") ?: return emptyList()
        return attributes.keys().asSequence().map { attributes.getJSONObject(it) }.toList()
    }
}

internal object DeviceTypes {

    private val types: Map<String, DeviceType> by lazy {
        val text = DeviceTypes::class.java.getResourceAsStream("device-types.json")!!.bufferedReader().use { it.readText() }
        val json = JSONObject(text)
        json.keys().asSequence().associateWith { DeviceType(it, json.getJSONObject(it)) }
    }

    fun of(model: String?): DeviceType? = types[model]

    /**
     * The rule that tells a device's access point from a home network: a device's own access point is named after
     * its model, an underscore and its serial, e.g. "Smart-1-122_4F2A". Answers that model, or null for a home network.
     */
    fun modelOfAccessPoint(ssid: String?): String? =
        types.keys.filter { ssid != null && ssid.startsWith(it + "_") }.maxByOrNull { it.length }
}

internal fun readBit(bitIndex: Int, bitNumber: Int, source: Int): Int = (source shr bitIndex) and ((1 shl bitNumber) - 1)

/** A whole number without decimals ("25", not "25.0"). */
internal fun number(value: Any?): String =
    if (value is Number && value.toDouble() % 1.0 == 0.0) value.toLong().toString() else value.toString()
