// Stands in for the maker's cloud SDK device status listener: set up with `addDeviceStatusChangedListener { ... }`.
package com.zalmevik.hismartsdk.service

import com.zalmevik.hismartsdk.service.device.bean.DeviceNetStatusEnum

/** The blocks get (wifiId, devId, ...). Only the two setters are public: the callers' blocks use their own names. */
class OnDeviceStatusChangedListener {

    private var netStatusChanged: (String, String, DeviceNetStatusEnum) -> Unit = { _, _, _ -> }
    private var propertyStatusChanged: (String, String, MutableMap<String, Any>) -> Unit = { _, _, _ -> }

    fun onNetStatusChanged(block: (String, String, DeviceNetStatusEnum) -> Unit) {
        netStatusChanged = block
    }

    fun onPropertyStatusChanged(block: (String, String, MutableMap<String, Any>) -> Unit) {
        propertyStatusChanged = block
    }

    internal fun tellNetStatus(wifiId: String, devId: String, status: DeviceNetStatusEnum) =
        netStatusChanged(wifiId, devId, status)

    internal fun tellProperties(wifiId: String, devId: String, props: MutableMap<String, Any>) =
        propertyStatusChanged(wifiId, devId, props)
}
