/*
 * Screen offering two actions on one device: a settings button and a control button, each opening
 * another screen through SmartPath. DrameLor.inject fills device and room from the path arguments
 * "Device" and "Room". The settings screen receives both, and the control screen receives only the
 * device. When the injected room has roomId "0", a room list request runs, and on success room is
 * rebuilt from the device's own roomId and roomName.
 */
package com.zalmevik.device.activity

import android.view.View
import android.widget.Button
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.device.R
import com.zalmevik.hismartsdk.homeService
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.hismartsdk.service.home.bean.RoomBean
import pers.victor.dramelor.PathField
import pers.victor.dramelor.SmartPath
import dramelor.module.appdevice.DrameLor

class DeviceOperationActivity: BaseActivity<BasePresenter>() {

    @PathField("Device")
    lateinit var device: DeviceBean
    @PathField("Room")
    lateinit var room: RoomBean

    override fun bindLayout() = R.layout.activity_device_operation

    override fun initWidgets() {
        setTitleBarText(getString(R.string.device_operation))
        // Must run before room is read on the next line, since reading a lateinit property before
        // it is assigned throws UninitializedPropertyAccessException.
        DrameLor.inject(this)
        if (room.roomId == "0") {
            homeService.getRoomList {
                success {
                    room = RoomBean(device.roomId, device.roomName)
                }
                // On failure, room keeps the injected value with roomId "0".
                failure { }
            }
        }
    }

    override fun setListeners() {
        click(
            findViewById<Button>(R.id.btn_setting),
            findViewById<Button>(R.id.btn_operation)
        )
    }

    override fun onWidgetsClick(v: View) {
        when (v) {
            // Each branch looks the button up again and compares it with the clicked view, so only
            // clicks on these two buttons do anything.
            findViewById<Button>(R.id.btn_setting) -> {
                SmartPath.from(this)
                    .toPath("Device_DeviceSettingActivity")
                    .putParcelable("Device", device)
                    .putParcelable("Room", room)
                    .go()
            }
            findViewById<Button>(R.id.btn_operation) -> {
                SmartPath.from(this).toPath("DeviceControlVueActivity").putParcelable("Device", device).go()
            }
        }
    }
}
