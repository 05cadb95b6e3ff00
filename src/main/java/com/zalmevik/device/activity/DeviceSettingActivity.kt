/*
 * Shows and edits the settings of one device: its nickname, room, MAC address and whether it is in
 * the stored hidden-device list. initWidgets reads the device and roomBean fields, starts two
 * asynchronous loads for the share list and device list, locks or unlocks the editable rows
 * depending on isAdmin(), and sets the display switch from stored preferences. Clicks go through
 * onWidgetsClick to the rename and delete dialogs, to other screens, or to a toggle that rewrites
 * the stored hidden list. Delete picks unbinding or share removal by isAdmin(), and a successful
 * rename or delete posts an EventDeviceBean.
 */
package com.zalmevik.device.activity

import android.view.View
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.getHiddenDeviceList
import com.zalmevik.baseutils.util.postEvent
import com.zalmevik.baseutils.util.setHiddenDeviceList
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.baseutils.view.HiSmartDialog
import com.zalmevik.device.R
import com.zalmevik.device.bean.EventDeviceBean
import com.zalmevik.hismartsdk.aylacloud.getCurrentHomeId
import com.zalmevik.hismartsdk.aylacloud.toJson
import com.zalmevik.hismartsdk.getDeviceService
import com.zalmevik.hismartsdk.service.FailureBean
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.hismartsdk.service.device.bean.ShareDevice
import com.zalmevik.hismartsdk.service.home.bean.RoomBean
import kotlinx.android.synthetic.main.activity_device_setting.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pers.victor.ext.findColor
import pers.victor.ext.gone
import pers.victor.ext.visiable
import pers.victor.dramelor.SmartPath
import dramelor.module.appdevice.DrameLor

/**
 * Device setting page
 */
class DeviceSettingActivity : BaseActivity<BasePresenter>() {
    /**
     * Read in initWidgets without a check, so it must be assigned before that runs; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var device: DeviceBean

    /**
     * Same rule as device: initWidgets reads its room name right away.
     */
    lateinit var roomBean: RoomBean
    /**
     * Assigned only in the delete branch for values other than "1", from the share-list entry
     * whose share device id matches this device.
     */
    private lateinit var shareBean: ShareDevice
    /**
     * Devices shared to this user, filled asynchronously by getShareList; it stays empty until
     * that call succeeds.
     */
    private var shareList = arrayListOf<ShareDevice>()
    /**
     * Passed to deleteShareDevices as a one-element list and cleared first, so an entry from an
     * earlier attempt is never sent again.
     */
    private var recordSharedList = arrayListOf<ShareDevice>()
    /**
     * Replaced wholesale by getDeviceList on each successful load.
     */
    private var deviceList = arrayListOf<DeviceBean>()

    override fun initWidgets() {
        DrameLor.inject(this)
        setTitleBarText(getString(R.string.device_setting))
        // Registration lets refreshRoom receive posted DeviceBean events.
        registerEventBus()
        // Both loads return before their data arrives, so the UI setup below does not wait for
        // them.
        getShareList()
        getDeviceList()
        // A value of "2" hides riv1 and riv2, shows the lock icons, greys the text and disables
        // the name and share rows. Any other value restores the colours and enables both rows.
        if(device.isAdmin()=="2"){
            riv1.gone()
            iv_lock1.visiable()
            tv_device_name.setTextColor(findColor(R.color.grey_default))
            ll_device_name.isEnabled=false
            riv2.gone()
            iv_lock2.visiable()
            share_device_tv.setTextColor(findColor(R.color.grey_default))
            ll_share_device.isEnabled=false
            riv1.gone()
            iv_lock1.visiable()
            tv_device_name.setTextColor(findColor(R.color.grey_default))
            device_tv.setTextColor(findColor(R.color.grey_default))
            ll_device_name.isEnabled=false
        }else {
            riv1.visiable()
            iv_lock1.gone()
            tv_device_name.setTextColor(findColor(R.color.white_setting))
            ll_device_name.isEnabled=true
            riv2.visiable()
            iv_lock2.gone()
            share_device_tv.setTextColor(findColor(R.color.white_setting))
            ll_share_device.isEnabled=true
            riv1.visiable()
            iv_lock1.gone()
            tv_device_name.setTextColor(findColor(R.color.blue_device))
            device_tv.setTextColor(findColor(R.color.white_setting))
            ll_device_name.isEnabled=true
        }
        tv_device_name.text=device.getDevNickName()
        tv_room.text = roomBean.getRoomName()
        tv_device_id.text = device.getDevMacAddress()
        initSwitchDisplay()
    }


    override fun setListeners() {
        // Each view listed here is dispatched to onWidgetsClick.
        click(ll_delete_device, ll_device_name, ll_device_site,ll_share_device,switch_display)
    }


    private fun initSwitchDisplay() {
        // The stored hidden device list is a JSON array of device ids
        val list = arrayListOf<String>()
        // asJsonArray throws IllegalStateException if the stored value parses to anything other
        // than a JSON array.
        val array: JsonArray = JsonParser().parse(getHiddenDeviceList()).asJsonArray
        for (element: JsonElement in array) {
            list.add(Gson().fromJson(element, String::class.java))
        }
        // Selected means shown: the switch is on only when this device id is absent from the
        // hidden list. For example, hidden ["a"] and id "b" gives selected true.
        switch_display.isSelected = !list.contains(device.getDevId())
    }


    override fun onWidgetsClick(v: View) {
        when (v) {
            ll_device_name -> changeDeviceName(device)
            ll_delete_device -> deleteDevice()
            ll_share_device -> DrameLor.from(this).toShareDeviceActivity().setDeviceId(device.getDevId()).go()
            ll_device_site -> SmartPath.from(this).toPath("Device_SelectBrandActivity")
                .putParcelable("Room", roomBean)
                .putParcelable("Device", device)
                .go(200)
            switch_display -> {
                // When the device is currently shown, its id is appended to the stored list to
                // hide it; otherwise every copy is removed. Trace: stored ["a"], id "b", selected:
                // ["a","b"] is saved and the switch turns off.
                if (switch_display.isSelected) {
                    val list = arrayListOf<String>()
                    val array: JsonArray = JsonParser().parse(getHiddenDeviceList()).asJsonArray
                    for (element: JsonElement in array) {
                        list.add(Gson().fromJson(element, String::class.java))
                    }
                    // Appending does not check for an existing entry, so the list can hold
                    // duplicates; the removeAll in the other branch clears all of them.
                    list.add(device.getDevId())
                    val str = list.toJson()
                    str.setHiddenDeviceList()
                } else {
                    val list = arrayListOf<String>()
                    val array: JsonArray = JsonParser().parse(getHiddenDeviceList()).asJsonArray
                    for (element: JsonElement in array) {
                        list.add(Gson().fromJson(element, String::class.java))
                    }
                    list.removeAll { it == device.getDevId() }
                    val str = list.toJson()
                    str.setHiddenDeviceList()
                }
                // Flipped only after saving, so the next click takes the opposite branch.
                switch_display.isSelected = !switch_display.isSelected
            }
        }
    }


    private fun changeDeviceName(device: DeviceBean) {
        // Manual dismiss keeps the dialog open when the name is empty, since that case only shows
        // a toast and returns.
        HiSmartDialog.Builder(this)
            .setTitle(getString(R.string.title_change_device_name))
            .setEditText(device.getDevNickName())
            .setManualDismiss()
            .setToast(getString(R.string.device_name_rule))
            .setPositiveButtonWithDialog { dialog, name ->
                if (name.isEmpty())
                    return@setPositiveButtonWithDialog showToast(getString(R.string.empty_device_name))
                // The name is set on the bean before the request, so the old one is kept to roll
                // back on failure.
                val oldName = device.getDevNickName()
                device.setDevNickName(name)
                dialog.dismiss()
                showLoadingDialog(true)
                getDeviceService().updateDevice(device.getWifiId(), device.getDevId(), device.getDevNickName()) {
                    success {
                        dismissLoadingDialog()
                        tv_device_name.text = device.getDevNickName()
                        // Posted with code 2 after the label updates, carrying the bean with its
                        // new name.
                        postEvent(EventDeviceBean(device, 2))

                    }
                    failure {
                        dismissLoadingDialog()
                        // Restores the bean so it matches the label again, since the label was not
                        // changed.
                        device.setDevNickName(oldName)
                        showToast(getString(R.string.change_fail))
                    }
                }
            }
            .create()
            .show()
    }

    private fun deleteDevice() {
        HiSmartDialog.Builder(this)
            .setTitle(getString(R.string.delete_device_mark))
            .setMessage(getString(R.string.message_delete_device))
            .setPositiveButton(textColor = R.color.red_default) {_->
                showLoadingDialog()
                // For "1" the device is unbound from the current home id; any other value removes
                // only this user's share record.
                if(device.isAdmin()=="1") {
                    getDeviceService().unbindDevice(getCurrentHomeId(), device.getDevId()) {
                        success {
                            postEvent(EventDeviceBean(device, 1))
                            dismissLoadingDialog()
                            // The page closes only on success, after EventDeviceBean with code 1
                            // is posted.
                            finish()
                        }
                        failure {
                            when (it) {
                                // A timeout gets its own message; every other failure shows the
                                // generic delete failure.
                                FailureBean.NETWORK_TIMEOUT_ERROR -> showToast(getString(R.string.timeout))
                                else -> showToast(getString(R.string.delete_failure))
                            }
                            dismissLoadingDialog()
                        }
                    }
                }else{
                        // Without this device's entry in the share list from getShareList (not
                        // loaded yet, or failed), nothing is sent and the delete fails.
                        shareBean = shareList.firstOrNull { (it.getShareDeviceId() == device.getDevId()) }
                            ?: return@setPositiveButton run { dismissLoadingDialog(); showToast(getString(R.string.delete_failure)) }
                        recordSharedList.clear()
                        recordSharedList.add(shareBean)
                        getDeviceService().deleteShareDevices(recordSharedList) {
                            success {
                                postEvent(EventDeviceBean(device, 1))
                                dismissLoadingDialog()
                                finish()
                            }
                            failure {
                                when (it) {
                                    FailureBean.NETWORK_TIMEOUT_ERROR -> showToast(getString(R.string.timeout))
                                    else -> showToast(getString(R.string.delete_failure))
                                }
                                dismissLoadingDialog()
                            }
                        }
                    }
            }
            .create()
            .show()
    }

    /**
     * Runs on the main thread for any posted DeviceBean and updates only the room label from that
     * bean's room name; the device field is left unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshRoom(device: DeviceBean) {
        tv_room.text = device.getRoomName()
    }

    override fun bindLayout(): Int = R.layout.activity_device_setting

    private fun getDeviceList() {
        // Failure is ignored, so the previous list contents stay in place.
        getDeviceService().getDeviceList {
            success {
                deviceList.clear()
                deviceList.addAll(it)
            }
            failure {
            }
        }
    }

    private fun getShareList() {
        // Failure is ignored too, so a failed load leaves shareList unchanged, which is empty
        // until a load succeeds.
        getDeviceService().getShareFromOthersDeviceList {
            success {
                shareList.clear()
                shareList.addAll(it)
            }
            failure {
            }
        }
    }


}
