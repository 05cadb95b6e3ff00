/*
 * Attaches outcome handlers to one shared-device delete request in a batch. On success, the
 * matching device leaves the activity's list and the list view redraws; a network timeout sets the
 * shared flag and shows a timeout toast, and any other failure shows a delete-failure toast. Each
 * handler counts down the shared latch once, so code awaiting it learns when every request has
 * ended.
 */
package com.zalmevik.device.activity

import androidx.recyclerview.widget.RecyclerView
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.device.R
import com.zalmevik.hismartsdk.service.Callback
import com.zalmevik.hismartsdk.service.FailureBean
import com.zalmevik.hismartsdk.service.device.bean.ShareDevice
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class DeleteShareDevicesCallback(
    val shareDevice: ShareDevice,
    val activity: DeviceManagementActivity,
    val allSelected: Ref.IntRef,
    val successCount: Ref.IntRef,
    val count: CountDownLatch,
    val timeOut: Ref.BooleanRef
) : (Callback<List<String>>) -> Unit {
    override fun invoke(callback: Callback<List<String>>) {
        callback.success {
            // Matching is by shareDeviceId against devId, so every entry with that id is removed.
            // Filtering into a separate list first means the list is not changed while it is being
            // scanned.
            activity.deviceList.removeAll(
                activity.deviceList.filter {
                    it.deviceBean.devId == shareDevice.shareDeviceId
                })
            activity.findViewById<RecyclerView>(R.id.ll_device_list).adapter?.notifyDataSetChanged()
            // successCount counts successes and timeouts only, as in the unbind callback.
            successCount.element++
            println(" deleteShareDevices - > ${successCount.element}")
            count.countDown()
        }
        callback.failure {
            when (it) {
                FailureBean.NETWORK_TIMEOUT_ERROR -> {
                    timeOut.element = true
                    successCount.element++
                    showToast(activity.getString(R.string.timeout))
                }
                else -> showToast(activity.getString(R.string.delete_failure))
            }
            println(" deleteShareDevices failure")
            count.countDown()
        }
    }

}
