// Stands in for the maker's cloud device service: the devices the local stand-in keeps (aylacloud.CloudStore), their
// shares and control, and Wi-Fi set-up read from Android's own Wi-Fi scan results.
package com.zalmevik.hismartsdk.service

import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import com.zalmevik.hismartsdk.aylacloud.CloudStore
import com.zalmevik.hismartsdk.aylacloud.Device
import com.zalmevik.hismartsdk.aylacloud.DeviceTypes
import com.zalmevik.hismartsdk.aylacloud.HiSmartSdkImpl
import com.zalmevik.hismartsdk.aylacloud.Share
import com.zalmevik.hismartsdk.aylacloud.answer
import com.zalmevik.hismartsdk.aylacloud.asProp
import com.zalmevik.hismartsdk.aylacloud.bean
import com.zalmevik.hismartsdk.aylacloud.control
import com.zalmevik.hismartsdk.aylacloud.fail
import com.zalmevik.hismartsdk.aylacloud.own
import com.zalmevik.hismartsdk.aylacloud.seen
import com.zalmevik.hismartsdk.aylacloud.shareBean
import com.zalmevik.hismartsdk.service.FailureBean.*
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.hismartsdk.service.device.bean.DeviceSchedule
import com.zalmevik.hismartsdk.service.device.bean.ShareDevice
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DeviceService {

    private val statusListeners = mutableListOf<OnDeviceStatusChangedListener>()
    private val listListeners = mutableListOf<(List<DeviceBean>) -> Unit>()

    fun getDeviceList(cb: Callback<MutableList<DeviceBean>>.() -> Unit) = answer(cb) {
        seen().map { bean(it) }.toMutableList()
    }

    fun getDeviceListInRoom(roomId: String, cb: Callback<List<DeviceBean>>.() -> Unit) = answer(cb) {
        seen().map { bean(it) }.filter { it.roomId == roomId }
    }

    /** The devices in no room, i.e. in the home's default room "1". */
    fun getDeviceListNotInRoom(cb: Callback<List<DeviceBean>>.() -> Unit) = getDeviceListInRoom("1", cb)

    /** A device shared with the account goes into a room of the account's own home; the owner's stays as it is. */
    fun addDeviceToRoom(wifiId: String, devId: String, roomId: String, cb: Callback<Unit>.() -> Unit) = answer(cb) {
        if (home().rooms.none { it.roomId == roomId }) fail(UNKNOWN_ERROR)
        val (d, share) = seen(devId)
        if (share == null) d.roomId = roomId else share.roomId = roomId
    }

    fun updateDevice(wifiId: String, devId: String, nickName: String, cb: Callback<Unit>.() -> Unit) = answer(cb) {
        own(devId).nickName = nickName
        tellListChanged()
    }

    /** The first argument is the home id at some call sites and the device's wifiId at others: [devId] tells the device. */
    fun unbindDevice(homeIdOrWifiId: String, devId: String, cb: Callback<Unit>.() -> Unit) = answer(cb) {
        devices.remove(own(devId))
        shares.removeAll { it.devId == devId }
        tellListChanged()
    }

    fun shareDevice(deviceId: String, email: String, cb: Callback<Unit>.() -> Unit) = answer(cb) {
        val d = own(deviceId)
        val to = accounts[email.lowercase()] ?: fail(DEVICE_SHARE_ACCOUNT_NOT_EXIST)
        if (to.email == d.owner) fail(DEVICE_SHARE_OWNER)
        if (shares.any { it.devId == d.devId && it.receiver == to.email }) fail(DEVICE_ALREADY_GRANTED_ERROR)
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        shares.add(Share(newId(), d.devId, d.owner, to.email, now))
    }

    fun getShareToOthersDeviceList(cb: Callback<List<ShareDevice>>.() -> Unit) = answer(cb) {
        val me = signedIn().email
        shares.filter { it.owner == me }.map { shareBean(it) }
    }

    fun getShareFromOthersDeviceList(cb: Callback<MutableList<ShareDevice>>.() -> Unit) = answer(cb) {
        val me = signedIn().email
        shares.filter { it.receiver == me }.map { shareBean(it) }.toMutableList()
    }

    /** Owner or receiver may delete a share. Answers the ids of the shares deleted. */
    fun deleteShareDevices(list: List<ShareDevice>, cb: Callback<List<String>>.() -> Unit) = answer(cb) {
        val me = signedIn().email
        val ids = list.map { it.shareId }
        val gone = shares.filter { it.shareId in ids && (it.owner == me || it.receiver == me) }
        shares.removeAll(gone)
        if (gone.isNotEmpty()) tellListChanged()
        gone.map { it.shareId }
    }

    /** See aylacloud.control for what the device does with [command]. */
    fun sendControlProps(wifiID: String, devID: String, command: Map<String, Any>, cb: Callback<Unit>.() -> Unit) =
        answer(cb) { control(seen(devID).first, command) }

    fun getDeviceTimeZone(devId: String, cb: Callback<TimeZone>.() -> Unit) = answer(cb) {
        TimeZone.getTimeZone(seen(devId).first.timeZone)
    }

    /** A device keeps one schedule; a new one replaces it. */
    fun createDeviceSchedule(schedule: DeviceSchedule, cb: Callback<Unit>.() -> Unit) = answer(cb) {
        seen(schedule.devId).first.schedule = schedule.copy()
    }

    /** With no schedule, one with only the device id (status ""). */
    fun getDeviceSchedule(devId: String, cb: Callback<DeviceSchedule>.() -> Unit) = answer(cb) {
        seen(devId).first.schedule?.copy() ?: DeviceSchedule(devId)
    }

    fun disableDeviceSchedule(schedule: DeviceSchedule, cb: Callback<Unit>.() -> Unit) = answer(cb) {
        seen(schedule.devId).first.schedule = null
    }

    fun addDeviceStatusChangedListener(init: OnDeviceStatusChangedListener.() -> Unit): OnDeviceStatusChangedListener =
        OnDeviceStatusChangedListener().apply(init).also { statusListeners.add(it) }

    fun removeDeviceStatusChangedListener(listener: OnDeviceStatusChangedListener) {
        statusListeners.remove(listener)
    }

    /** [listener] gets the account's device list when a device is added, removed or renamed. Returns it as the handle. */
    fun addDeviceListChangedListener(listener: (List<DeviceBean>) -> Unit): (List<DeviceBean>) -> Unit =
        listener.also { listListeners.add(it) }

    fun removeDeviceListChangedListener(listener: (MutableList<DeviceBean>) -> Unit) {
        listListeners.removeAll { it === listener }
    }

    /** The device access points among Android's Wi-Fi scan results (the rule: DeviceTypes.modelOfAccessPoint). */
    fun getDeviceWifiSsidList(cb: (Callback<List<String>>) -> Unit) = answer(cb) {
        val scan = wifiScan()
        if (scan.isEmpty()) fail(CONFIG_NET_NO_WIFI)
        scan.map { it.SSID }.filter { DeviceTypes.modelOfAccessPoint(it) != null }.distinct()
    }

    /** The home networks the device at [deviceSSID] can see: the other networks of the scan. */
    fun scanWifiList(deviceSSID: String, cb: Callback<List<String>>.() -> Unit) = answer(cb) {
        val scan = wifiScan()
        if (DeviceTypes.modelOfAccessPoint(deviceSSID) == null || scan.none { it.SSID == deviceSSID }) fail(CONNECT_DEVICE_ERROR)
        scan.map { it.SSID }.filter { !it.isNullOrEmpty() && DeviceTypes.modelOfAccessPoint(it) == null }.distinct()
            .ifEmpty { fail(SCAN_WIFI_ERROR) }
    }

    /**
     * The device at access point [deviceSsid] joins home network [wifiSsid]: it is made from its model's data, online,
     * in no room, owned by the signed-in account (a device already known keeps its owner, and comes back online), with
     * the access point's BSSID as its MAC address and "VD" and that address as its id and wifiId. It joins on the main
     * thread's next turn, unless stopConfigDeviceToNet comes first.
     */
    fun configDeviceToNet(deviceSsid: String, wifiSsid: String, password: String, cb: Callback<List<DeviceBean>>.() -> Unit) {
        val stops = configStops
        Handler(Looper.getMainLooper()).post { if (stops == configStops) answer(cb) {
            val scan = wifiScan()
            val ap = scan.find { it.SSID == deviceSsid } ?: fail(CONFIG_NET_TIMEOUT_ERROR)
            val type = DeviceTypes.of(DeviceTypes.modelOfAccessPoint(deviceSsid)) ?: fail(CONFIG_NET_ERROR)
            val home = scan.find { it.SSID == wifiSsid && DeviceTypes.modelOfAccessPoint(it.SSID) == null } ?: fail(CONFIG_NET_ERROR)
            if (password.isEmpty() && listOf("WEP", "PSK", "EAP", "SAE").any { home.capabilities.orEmpty().contains(it) }) {
                fail(CONFIG_NET_ERROR)
            }
            val mac = ap.BSSID.orEmpty()
            val devId = "VD" + mac.replace(":", "").uppercase().ifEmpty { newId() }
            val me = signedIn().email
            val d = devices.find { it.devId == devId } ?: Device(
                devId, mac, type.typeName, type.typeCode, type.typeName, type.model, me,
                timeZone = TimeZone.getDefault().id,
                props = type.defaults.keys().asSequence().associateWith { type.defaults.get(it).asProp() }.toMutableMap()
            ).also { devices.add(it); tellListChanged() }
            if (d.owner == me) d.online = true
            listOf(bean(d to null))
        } }
    }

    fun bindDevice(wifiId: String, devId: String, token: String, cb: Callback<Unit>.() -> Unit) = answer(cb) {
        if (devices.none { it.devId == devId && it.owner == signedIn().email }) fail(BIND_DEVICE_ERROR)
    }

    private var configStops = 0

    /** The set-ups not yet done (configDeviceToNet) are dropped: no device joins, no answer comes. */
    fun stopConfigDeviceToNet() {
        configStops++
    }

    private fun wifiScan(): List<ScanResult> {
        val wifi = HiSmartSdkImpl.application.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return if (wifi.isWifiEnabled) wifi.scanResults.orEmpty() else emptyList()
    }

    /** A new start of the app (hismartsdk.init) has no listeners yet: none of an earlier start stays. */
    internal fun forgetListeners() {
        statusListeners.clear()
        listListeners.clear()
    }

    internal fun tellStatus(tell: (OnDeviceStatusChangedListener) -> Unit) {
        Handler(Looper.getMainLooper()).post { statusListeners.toList().forEach(tell) }
    }

    /** Tells the device-list listeners, on the main thread, the signed-in account's devices. */
    internal fun tellListChanged() {
        Handler(Looper.getMainLooper()).post {
            for (listener in listListeners.toList()) {
                val list = synchronized(CloudStore) {
                    CloudStore.state.run { if (accounts[session] == null) null else seen().map { bean(it) } }
                } ?: return@post
                listener(list)
            }
        }
    }
}
