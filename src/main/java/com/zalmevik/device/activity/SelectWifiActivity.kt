/*
 * Guides a device onto the home Wi-Fi. It loads the account's devices, asks the device (reached by
 * deviceSSID) which networks it sees, takes a chosen network and password, pushes them to the
 * device, binds the returned wifiId, optionally adds it to roomId, and offers a rename before
 * going to the main screen. Each step starts the next from its success callback, so the order is
 * fixed: getDeviceList, getWifiList, connectDevice, bindDevice, addDeviceToRoom, changeDeviceName,
 * requestChangeName, toMainActivity. The fields ssid and password carry the chosen network through
 * this chain. The bottom loading dialog and a 60-second timer decide when binding counts as
 * failed.
 */
package com.zalmevik.device.activity

import android.app.Dialog
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.decode
import com.zalmevik.baseutils.util.encode
import com.zalmevik.baseutils.util.goActivity
import com.zalmevik.baseutils.util.hiddenDeviceList
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.baseutils.view.HiSmartDialog
import com.zalmevik.device.R
import com.zalmevik.device.adapter.WifiSsidAdapter
import com.zalmevik.device.bean.WifiBean
import com.zalmevik.device.utils.HiSmartPasswordDialog
import com.zalmevik.device.utils.showBottomLoadingDialog
import com.zalmevik.hismartsdk.aylacloud.bean.DeviceTypeCode
import com.zalmevik.hismartsdk.aylacloud.toJson
import com.zalmevik.hismartsdk.deviceService
import com.zalmevik.hismartsdk.service.FailureBean
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_select_wifi.*
import pers.victor.ext.spGetString
import pers.victor.ext.spSetString
import dramelor.module.appdevice.DrameLor

class SelectWifiActivity : BaseActivity<BasePresenter>() {
    /**
     * Refilled by getDeviceList; getDevName counts entries sharing a type code to number the
     * default name.
     */
    private var deviceList = ArrayList<DeviceBean>()

    lateinit var deviceName: String

    /**
     * The device's own network name, read by getWifiList and connectDevice; being lateinit,
     * reading it unassigned throws.
     */
    lateinit var deviceSSID: String

    lateinit var deviceTypeCode: String

    /**
     * Compared with "1" in bindDevice: that value skips addDeviceToRoom and goes straight to
     * renaming.
     */
    lateinit var roomId: String

    /**
     * Set after a configDeviceToNet failure; while true, bindFailure only finishes without opening
     * the failure screen.
     */
    private var isFail = false
    /**
     * The bottom loading dialog from showBindingDialog; timeOut checks whether it is still
     * showing, and each later step dismisses it.
     */
    private var dialog: Dialog? = null
    /**
     * Shared with WifiSsidAdapter by reference, so getWifiList refills it in place rather than
     * replacing it.
     */
    private var data: MutableList<WifiBean> = ArrayList()

    override fun bindLayout(): Int {
        return R.layout.activity_select_wifi
    }

    override fun initData() {
        // Runs before getDeviceList, whose chain later reads deviceSSID.
        DrameLor.inject(this)
        getDeviceList()
        // Saved Wi-Fi passwords, keyed by SSID
        val jsonString = spGetString("wifiSSID")
        // A missing or empty preference gives an empty insertion-ordered map; otherwise the stored
        // JSON object is read back as SSID to encoded password.
        ssidMap = if (TextUtils.isEmpty(jsonString)) {
            LinkedHashMap<String, String>()
        } else {
            Gson().fromJson(jsonString, Map::class.java) as MutableMap<String, String>
        }
    }

    override fun initWidgets() {
        setTitleBarText(getString(R.string.scan_device_ssid))
        select_wifi_rv.layoutManager = LinearLayoutManager(this)
        // The tap callback records the chosen SSID; ssid stays empty until a row is tapped, which
        // the right title button checks.
        select_wifi_rv.adapter = WifiSsidAdapter(data) { ssid = it }
        click(tv_refresh)
    }

    override fun setListeners() {
        setTitleBarRightClick {
            if (ssid.isEmpty()) {
                getString(R.string.please_select_net).showToast()
            } else {
                showInputPasswordDialog()
            }
        }
        setTitleBarLeftClick {
            // Aborts any running configuration before leaving, as onBackPressed also does.
            deviceService.stopConfigDeviceToNet()
            finish()
        }
    }

    override fun onWidgetsClick(v: View) {
        if (v == tv_refresh) {
            // Refresh reloads the device list too, because the Wi-Fi scan is only started from
            // that list's success callback.
            getDeviceList(true)
        }
    }

    fun getWifiList(isRefresh: Boolean = false) {
        deviceService.scanWifiList(deviceSSID) {
            success {
                data.clear()
                // Every scanned network starts unselected, and the old list is replaced rather
                // than merged.
                data.addAll(it.map { WifiBean(false, it) })
                // The callback can arrive while the screen is closing, so view updates are skipped
                // then, but the loading dialog is still dismissed.
                if (!isFinishing) {
                    select_wifi_rv.adapter?.notifyDataSetChanged()
                    select_wifi_tv.text = getString(R.string.please_select_net)
                }
                dismissLoadingDialog()
            }
            failure {
                // Only codes 1018 and 1019 show a message; any other failure just closes the
                // loading dialog.
                when (it.code) {
                    1018 -> getString(R.string.connect_device_fail).showToast()
                    1019 -> getString(R.string.scan_wifi_fail).showToast()
                }
                Log.e("DeviceServiceImpl", "====================6====================")
                dismissLoadingDialog()
            }
        }
    }

    private var ssid = ""
    private var password = ""
    private fun showInputPasswordDialog() {
        // Pre-fills the field with the decoded password saved for this SSID, or empty if none is
        // saved.
        val old = ssidMap[ssid]
        val oldPassword = old?.decode() ?: ""

        HiSmartPasswordDialog.Builder(this, true)
            .setManualDismiss()
            .setTitle(getString(R.string.wifi_marked_word))
            .setHint(getString(R.string.wifi_marked_word))
            .setEditText(oldPassword)
            .setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            .setPositiveButtonWithDialog { dialog, password ->
                if (password.checkPassword()) {
                    // Only a password passing checkPassword starts configuration; otherwise the
                    // manually dismissed dialog stays open with a toast.
                    connectDevice(deviceSSID, ssid, password)
                    showBindingDialog()
                    dialog.dismiss()
                } else {
                    getString(R.string.password_format_error).showToast()
                }
            }.create().show()
    }

    private fun showBindingDialog() {
        // Cancelling the loading dialog stops configuration and returns to the add-device guide
        // with the same name and type code.
        dialog = showBottomLoadingDialog(this, getString(R.string.binding_device)) {
            deviceService.stopConfigDeviceToNet()
            dialog?.dismiss()
            DrameLor.from(this).toAddDeviceGuideActivity().setDeviceName(deviceName).setDeviceTypeCode(deviceTypeCode).go()
            finish()
        }
        // 60 * 1000 ms gives configuration, binding and room assignment 60 seconds to dismiss the
        // dialog.
        timeOut(60 * 1000)
    }

    // Treats binding as failed if the loading dialog is still showing after the delay
    private fun timeOut(delay: Long) {
        // Runs once on the Timer's own thread after delay milliseconds.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                if (dialog?.isShowing!!) {
                    deviceService.stopConfigDeviceToNet()
                    dialog?.dismiss()
                    // Configuration is stopped before the failure screen opens with flag "2", the
                    // flag every failure path here passes.
                    bindFailure("2")
                }
            }
        }, delay)
    }

    private fun connectDevice(devSSID: String, wifiSSID: String, paw: String) {
        // Kept so saveSsid stores it only after binding succeeds.
        password = paw
        deviceService.configDeviceToNet(devSSID, wifiSSID, paw) {
            success {
                // The first result's wifiId becomes the id passed to bindDevice.
                val wifiId = it.firstOrNull()?.wifiId!!
                bindDevice(wifiId)
            }
            failure {
                //1020 连接设备到网络超时
                when (it.code) {
                    1020 -> getString(R.string.connect_net_timeout).showToast()
                    1021 -> getString(R.string.binding_failure_toast7).showToast()
                }
                dialog?.dismiss()
                bindFailure("2")
                isFail = true
            }
        }
    }

    fun bindFailure(flag: String) {
        // When isFail is true only finish runs; otherwise the failure screen opens first with the
        // device name and flag.
        if (!isFail)
            DrameLor.from(this)
                .toBindDeviceFailureActivity()
                .setDeviceName(deviceName)
                .setFlag(flag)
                .go()
        finish()
    }

    fun bindDevice(devId: String) {
        // devId is passed as both of the first two arguments.
        deviceService.bindDevice(devId, devId, "") {
            success {
                // Drop the newly bound device from the hidden device list
                val devJson = hiddenDeviceList
                val devStrList = ArrayList<String>()
                // The preference holds a JSON array of strings; each is read back, every copy of
                // devId removed, and the rest written back, so ["a","b","a"] with devId "a"
                // becomes ["b"].
                val arr = JsonParser().parse(devJson).asJsonArray
                for (devStr in arr) {
                    devStrList.add(Gson().fromJson(devStr, String::class.java))
                }
                devStrList.removeAll { it -> it == devId }
                hiddenDeviceList = devStrList.toJson()

                // Saving only after a successful bind means a failed attempt leaves the previously
                // stored password.
                saveSsid()
                // Either branch ends in changeDeviceName; roomId "1" just skips room assignment.
                if (roomId == "1") {
                    dialog?.dismiss()
                    changeDeviceName(devId)
                } else {
                    addDeviceToRoom(devId)
                }
            }
            failure {
                when (it.code) {
                    1022 -> getString(R.string.binding_failure_toast9).showToast()
                }
                dialog?.dismiss()
                bindFailure("2")
            }
        }
    }

    fun addDeviceToRoom(devId: String) {
        // Success and failure both continue to renaming, so a room error never stops the flow.
        deviceService.addDeviceToRoom("", devId, roomId) {
            success {
                dialog?.dismiss()
                changeDeviceName(devId)
            }
            failure {
                dialog?.dismiss()
                changeDeviceName(devId)
            }
        }
    }

    fun saveSsid() {
        // Overwrites any earlier entry for this SSID, then stores the whole map under the key
        // initData reads.
        ssidMap[ssid] = password.encode()
        val json = ssidMap.toJson()
        spSetString("wifiSSID", json)
    }


    fun changeDeviceName(devId: String) {
        // Guarded because this is reached from network callbacks that may arrive after the
        // activity is finishing.
        if (!isFinishing) {
            HiSmartDialog.Builder(this, true)
                .setManualDismiss()
                .setTitle(getString(R.string.title_change_device_name))
                .setEditText(getDevName(deviceName))
                .setToast(getString(R.string.device_name_rule))
                .setNegativeButton { toMainActivity(devId) }
                .setPositiveButtonWithDialog { dialog, name ->
                    dialog.dismiss()
                    // On failure requestChangeName reopens this prompt, so the user retries until
                    // success or picks the negative button.
                    requestChangeName(devId, name, dialog)
                }.create().show()
        }
    }

    private fun requestChangeName(devId: String, name: String, dialog: HiSmartDialog) {
        showLoadingDialog(false)
        deviceService.updateDevice("", devId, name) {
            success {
                dismissLoadingDialog()
                toMainActivity(devId)
            }
            failure {
                dismissLoadingDialog()
                // Any failure reopens the rename prompt; only a network timeout also shows a
                // toast.
                changeDeviceName(devId)
                when (it) {
                    FailureBean.NETWORK_TIMEOUT_ERROR -> getString(R.string.timeout).showToast()
                }
            }
        }
    }

    fun toMainActivity(devId: String) {
        // For refrigerators, sends t_outlook_type = 1 to the new device addressed by ssid and
        // devId; navigation does not wait for the result.
        if (deviceTypeCode == DeviceTypeCode.Refrigerator.code) {
            deviceService.sendControlProps(ssid, devId, mutableMapOf("t_outlook_type" to 1L)) {
                success {

                }
                failure {

                }
            }
        }

        // Opens the main screen by route name and closes this one.
        goActivity("App_MainActivity")
        finish()
    }

    /**
     * Assigned in initData before showInputPasswordDialog or saveSsid reads it.
     */
    private lateinit var ssidMap: MutableMap<String, String>

    /**
     * The default is the type label plus one more than the count of same-type devices, so two
     * devices with code Smart-1 give the air-conditioner label then 3; the fridge case matches any
     * code containing Smart-2-V, and unknown labels return "Dehumidifier" unnumbered.
     */
    private fun getDevName(devTypeName: String): String {
        return if (devTypeName == getString(R.string.air_conditioner)) {
            val listAircondition = deviceList.filter { it.devTypeCode == "Smart-1" }
            getString(R.string.air_conditioner) + " " + (listAircondition.size + 1)
        } else if (devTypeName == getString(R.string.mobile_air_conditioner)) {
            val listAircondition = deviceList.filter { it.devTypeCode == "Smart-56" }
            getString(R.string.mobile_air_conditioner) + (listAircondition.size + 1)
        } else if (devTypeName == getString(R.string.dehumidifier)) {
            val listAircondition = deviceList.filter { it.devTypeCode == "Smart-21" }
            getString(R.string.dehumidifier) + " " + (listAircondition.size + 1)
        } else if (devTypeName == getString(R.string.fridge)) {
            val listAircondition = deviceList.filter { it.devTypeCode.contains("Smart-2-V") }
            getString(R.string.fridge) + " " + (listAircondition.size + 1)
        } else {
            "Dehumidifier"
        }
    }

    private fun getDeviceList(isRefresh: Boolean = false) {
        // The loading dialog stays up into getWifiList, which dismisses it; only a device-list
        // failure dismisses it here.
        showLoadingDialog(false)
        deviceService.getDeviceList() {
            success {
                deviceList.clear()
                deviceList.addAll(it)
                getWifiList(isRefresh)
            }
            failure {
                dismissLoadingDialog()
            }
        }
    }

    private fun String.checkPassword(): Boolean {
        // Accepts an empty string or 8 or more characters; only lengths 1 to 7 fail.
        return if (this.length < 8 && isNotEmpty()) {
            false
        } else {
            true
        }
    }

    override fun onResume() {
        super.onResume()
        // Set on each resume so the right title button shows the next label.
        setTitleBarRight(getString(R.string.next))
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Configuration is stopped after the default back handling runs.
        deviceService.stopConfigDeviceToNet()
    }
}
