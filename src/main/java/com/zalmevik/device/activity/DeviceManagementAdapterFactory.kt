/*
 * Builds the adapter over the activity's device list and wires its callbacks. A tap opens the
 * device settings screen, a long press starts a single-device delete, and any selection change
 * enables the delete button when at least one device is selected. Tap and long press do nothing
 * unless the title bar's right text equals the edit string.
 */
package com.zalmevik.device.activity

import com.zalmevik.device.R
import com.zalmevik.device.adapter.DeviceManagementAdapter
import com.zalmevik.hismartsdk.service.home.bean.RoomBean
import pers.victor.dramelor.SmartPath

class DeviceManagementAdapterFactory(private val activity: DeviceManagementActivity) :
    () -> DeviceManagementAdapter {
    override fun invoke(): DeviceManagementAdapter {
        val adapter = DeviceManagementAdapter(activity.deviceList)
        adapter.click = setClick@{
            if (activity.titleBarRight != activity.getString(R.string.edit)) {
                return@setClick
            }
            //找到该设备所属的room信息
            val room = activity.roomList.find { roomBean ->
                roomBean.roomId == activity.deviceList[it].deviceBean.roomId
            }
            // A device whose roomId matches no loaded room is sent with a fallback room: id "1",
            // named with the default-room string.
            val finallyRoom = room ?: RoomBean(
                "1",
                activity.getString(R.string.default_room),
                "",
                "1"
            )
            SmartPath.from(activity)
                .toPath("Device_DeviceSettingActivity")
                .putParcelable("Device", activity.deviceList[it].deviceBean)
                .putParcelable("Room", finallyRoom)
                .go()
        }
        adapter.longClick = setLongClick@{
            if (activity.titleBarRight != activity.getString(R.string.edit)) {
                return@setLongClick
            }
            activity.longClickDelete(activity.deviceList[it].deviceBean)
        }

        adapter.isSelect = {
            activity.setDeleteBtnEnable(activity.deviceList.any { it.isSelected })
        }
        return adapter
    }

}
