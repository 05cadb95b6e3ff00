/*
 * Shows a confirmation dialog before deleting when two or more listed devices are selected, and
 * deletes only after the positive button is pressed; with fewer selected it asks the activity to
 * delete straight away.
 */
package com.zalmevik.device.activity

import com.zalmevik.baseutils.view.HiSmartDialog
import com.zalmevik.device.R

class DeleteButtonClick(private val activity: DeviceManagementActivity) : (String) -> Unit {
    override fun invoke(text: String) {
        //当选中设备大于等于2台时唤醒提示框
        if (activity.deviceList.count { it.isSelected } >= 2) {
            HiSmartDialog.Builder(activity)
                .setTitle(
                    activity.getString(R.string.delete_device_mark)
                )
                .setMessage(activity.getString(R.string.delete_automation_content))
                .setPositiveButton(textColor = R.color.red_default) {
                    //多设备删除
                    activity.deleteDeviceList()
                }
                .create()
                .show()
        } else {
            // Zero or one selected device skips the confirmation dialog.
            activity.deleteDeviceList()
        }
    }

}
