/*
 * Attaches outcome handlers to one device's unbind request. The latch, success counter and timeout
 * flag are shared with the other requests in the same batch delete. Success removes the device and
 * redraws the list, a timeout sets the flag and shows a toast, and other failures only show a
 * toast.
 */
package com.zalmevik.device.activity

import androidx.recyclerview.widget.RecyclerView
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.device.R
import com.zalmevik.device.bean.DeviceBeanSelected
import com.zalmevik.hismartsdk.service.Callback
import com.zalmevik.hismartsdk.service.FailureBean
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class UnbindDeviceCallback(
    val deviceBeanSelected: DeviceBeanSelected,
    val activity: DeviceManagementActivity,
    val allSelected: Ref.IntRef,
    val successCount: Ref.IntRef,
    val count: CountDownLatch,
    val timeOut: Ref.BooleanRef
) : (Callback<Unit>) -> Unit{
    override fun invoke(callback: Callback<Unit>) {
        //网络请求
        callback
            .success {
                //删除成功后,从列表中除去该设备
                activity.deviceList.removeAll(
                    activity.deviceList.filter {
                        // Matching is by devId, so every entry with that id leaves the list, not
                        // only this selected object.
                        it.deviceBean.devId == deviceBeanSelected.deviceBean.devId
                    })
                activity.findViewById<RecyclerView>(R.id.ll_device_list).adapter?.notifyDataSetChanged()
                // successCount counts successes and timeouts; other failures leave it unchanged.
                successCount.element++
                println(" unbindDevice - > ${successCount.element}")
                // Counting down after the list and counter change means a thread released from the
                // latch's await already sees those changes.
                count.countDown()
            }
        callback
            .failure {
                when (it) {
                    FailureBean.NETWORK_TIMEOUT_ERROR -> {
                        timeOut.element = true
                        successCount.element++
                        showToast(activity.getString(R.string.timeout))
                    }
                    else -> showToast(activity.getString(R.string.delete_failure))
                }
                println(" unbindDevice failure")
                count.countDown()
            }
    }

}
