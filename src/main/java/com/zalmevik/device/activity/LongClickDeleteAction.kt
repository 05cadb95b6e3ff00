/*
 * Function object that deletes one device from the device management screen; its text argument is
 * not read. It shows the activity's loading dialog first. A shared device (isAdmin "2") is deleted
 * through the matching entry in activity.shareList, with ShareDeviceDeleteAction as the callback.
 * Any other device is unbound by wifiId and devId. After a successful unbind, the device is
 * dropped from activity.deviceList, the list is redrawn, and the screen switches to its empty
 * state once no devices remain.
 */
package com.zalmevik.device.activity

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.device.R
import com.zalmevik.hismartsdk.deviceService
import com.zalmevik.hismartsdk.service.FailureBean
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.hismartsdk.service.device.bean.ShareDevice
import pers.victor.ext.gone
import pers.victor.ext.visiable

internal class LongClickDeleteAction(
    internal val activity: DeviceManagementActivity,
    internal val deviceBean: DeviceBean
): (String) -> Unit {
    override fun invoke(text: String) {
        activity.showLoadingDialog()
        // Shared devices are removed from the share list instead of being unbound
        if (deviceBean.isAdmin == "2") {
            var shareDevice: ShareDevice? = null
            // Only the first share whose shareDeviceId equals devId is deleted. With no match, no
            // request is sent and the loading dialog closes.
            for (share in activity.shareList) {
                if (share.shareDeviceId == deviceBean.devId) {
                    shareDevice = share
                    break
                }
            }
            shareDevice?.let {
                // The callback receives this action, so it can reach both activity and deviceBean
                // through their internal properties.
                deviceService.deleteShareDevices(arrayListOf(it), ShareDeviceDeleteAction(this))
            } ?: activity.dismissLoadingDialog()
        } else {
            deviceService.unbindDevice(deviceBean.wifiId, deviceBean.devId) {
                success { _ ->
                    activity.dismissLoadingDialog()
                    // Matches are gathered into a separate list before removeAll, so deviceList is
                    // not changed while it is being filtered; every row whose deviceBean equals
                    // this one is removed, duplicates included.
                    activity.deviceList.removeAll(activity.deviceList.filter { it.deviceBean == deviceBean })
                    // The adapter is told to redraw after the removal; if the RecyclerView has no
                    // adapter, nothing is refreshed.
                    activity.findViewById<RecyclerView>(R.id.ll_device_list).adapter?.notifyDataSetChanged()
                    showToast(activity.getString(R.string.delete_success))
                    // For example, removing the last of one device hides the list, shows the empty
                    // placeholder and makes the title bar's right item invisible, where it still
                    // keeps its space.
                    if (activity.deviceList.isEmpty()) {
                        activity.findViewById<RecyclerView>(R.id.ll_device_list).gone()
                        activity.findViewById<LinearLayout>(R.id.empty_device).visiable()
                        activity.setTitleBarRightVisibility(View.INVISIBLE)
                    }
                }
                failure {
                    activity.dismissLoadingDialog()
                    when (it) {
                        // Only a network timeout gets its own message; every other failure shows
                        // the generic delete failure text.
                        FailureBean.NETWORK_TIMEOUT_ERROR -> showToast(activity.getString(R.string.timeout))
                        else -> showToast(activity.getString(R.string.delete_failure))
                    }
                }
            }
        }
    }
}
