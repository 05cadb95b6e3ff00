// Stands in for the maker's cloud back end: the devices and shares the local stand-in keeps, and what a device does.
package com.zalmevik.hismartsdk.aylacloud

import com.zalmevik.hismartsdk.aylacloud.util.writeBit
import com.zalmevik.hismartsdk.service.DeviceService
import com.zalmevik.hismartsdk.service.FailureBean.DEVICE_HAS_BEEN_DELETED_ERROR
import com.zalmevik.hismartsdk.service.FailureBean.NETWORK_TIMEOUT_ERROR
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.hismartsdk.service.device.bean.DeviceNetStatusEnum
import com.zalmevik.hismartsdk.service.device.bean.DeviceSchedule
import com.zalmevik.hismartsdk.service.device.bean.ShareDevice

/** A device, keyed by its id (which is also its wifiId). roomId "1" is the owner's default room, i.e. no room. */
class Device(
    val devId: String = "",
    val mac: String = "",
    var nickName: String = "",
    val typeCode: String = "",
    val typeName: String = "",
    val model: String = "",
    val owner: String = "",
    var roomId: String = "1",
    var online: Boolean = true,
    /** The time zone the device was set up in. */
    val timeZone: String = "",
    private val props: MutableMap<String, Any> = mutableMapOf(),
    var schedule: DeviceSchedule? = null
) {
    /** The properties, their numbers as Int (Long past Int) or Float, as the callers test them, also after a reload. */
    fun properties(): MutableMap<String, Any> {
        for (e in props.entries) e.setValue(e.value.asProp())
        return props
    }
}

/** A device shared by [owner] with [receiver], who keeps it in a room of its own home ("1": none). */
class Share(
    val shareId: String = "",
    val devId: String = "",
    val owner: String = "",
    val receiver: String = "",
    val createdAt: String = "",
    var roomId: String = "1"
)

internal fun Any.asProp(): Any = when {
    this !is Number -> this
    toDouble() % 1.0 != 0.0 -> toFloat()
    toLong() in Int.MIN_VALUE..Int.MAX_VALUE -> toInt()
    else -> toLong()
}

/** The signed-in account's devices: its own (share null), then those shared with it. */
internal fun CloudState.seen(): List<Pair<Device, Share?>> {
    val me = signedIn().email
    return devices.filter { it.owner == me }.map { it to null } +
        shares.filter { it.receiver == me }.mapNotNull { s -> devices.find { it.devId == s.devId }?.let { it to s } }
}

internal fun CloudState.seen(devId: String): Pair<Device, Share?> =
    seen().find { it.first.devId == devId } ?: fail(DEVICE_HAS_BEEN_DELETED_ERROR)

internal fun CloudState.own(devId: String): Device =
    seen(devId).takeIf { it.second == null }?.first ?: fail(DEVICE_HAS_BEEN_DELETED_ERROR)

/** The device as the signed-in account sees it; a copy, so that the app's edits do not reach the store. */
internal fun CloudState.bean(seen: Pair<Device, Share?>): DeviceBean {
    val (d, share) = seen
    val home = home()
    val roomId = share?.roomId ?: d.roomId
    return DeviceBean(
        d.devId, d.devId, d.mac, d.nickName, d.typeCode, d.typeName, home.homeId, roomId,
        home.rooms.find { it.roomId == roomId }?.roomName ?: "", d.model, if (share == null) "1" else "2", d.owner,
        if (d.online) DeviceNetStatusEnum.ONLINE else DeviceNetStatusEnum.OFFLINE, LinkedHashMap(d.properties())
    )
}

internal fun CloudState.shareBean(s: Share) =
    ShareDevice(s.shareId, s.devId, devices.find { it.devId == s.devId }?.nickName ?: "", s.createdAt, s.receiver, s.owner)

/** The signed-in account deletes a room: what it had there goes back to no room. */
internal fun CloudState.emptyRoom(roomId: String) {
    val me = signedIn().email
    devices.filter { it.owner == me && it.roomId == roomId }.forEach { it.roomId = "1" }
    shares.filter { it.receiver == me && it.roomId == roomId }.forEach { it.roomId = "1" }
}

/** An account is deleted: its devices go, with every share of them and every share to it. */
internal fun CloudState.forgetDevicesOf(email: String) {
    devices.removeAll { it.owner == email }
    shares.removeAll { it.owner == email || it.receiver == email }
}

/**
 * What the device does with a command: each property takes its value, except that a value carrying the enable bit
 * (the bit just above a field, see writeBitWithEnableBit) of one or more bit fields of that property changes only
 * those fields, and t_power switches the power. A warning raised becomes a message (warn); the status listeners are
 * told the new properties. A device off line takes no command.
 */
internal fun CloudState.control(d: Device, command: Map<String, Any>) {
    if (!d.online) fail(NETWORK_TIMEOUT_ERROR)
    val props = d.properties()
    val before = LinkedHashMap(props)
    val type = DeviceTypes.of(d.model)
    // t_power is the device's own power switch, 1 on and 0 off: its power_on_off set to open or close.
    val power = (command["t_power"] as? Number)?.let { type?.command("power_on_off", if (it.toInt() == 1) "open" else "close") }
    for ((name, value) in if (power == null) command else command - "t_power" + power) {
        props[name] = if (value !is Number) value else {
            val v = value.toLong()
            val enabled = type?.fieldsOf(name).orEmpty().filter { (index, count) -> (v shr (index + count)) and 1L == 1L }
            if (enabled.isEmpty()) v.asProp() else enabled.fold((props[name] as? Number)?.toInt() ?: 0) { word, (index, count) ->
                writeBit(index, count, word, readBit(index, count, v.toInt()))
            }
        }
    }
    warn(d, before)
    val now = LinkedHashMap(props)
    DeviceService.tellStatus { it.tellProperties(d.devId, d.devId, LinkedHashMap(now)) }
}

/**
 * What a device itself reports: it went off line ([online] false) or came back. For a person running the app or a
 * test; the status listeners are told.
 */
fun CloudStore.setDeviceOnline(devId: String, online: Boolean) {
    synchronized(this) {
        val d = state.devices.find { it.devId == devId } ?: return
        d.online = online
        save()
    }
    val status = if (online) DeviceNetStatusEnum.ONLINE else DeviceNetStatusEnum.OFFLINE
    DeviceService.tellStatus { it.tellNetStatus(devId, devId, status) }
}
