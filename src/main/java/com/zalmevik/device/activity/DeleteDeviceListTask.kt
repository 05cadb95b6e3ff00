package com.zalmevik.device.activity

import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

// Waits until every delete request has answered, then updates the screen on the UI thread.
internal class DeleteDeviceListTask(
    val activity: DeviceManagementActivity,
    val count: CountDownLatch,
    val successCount: Ref.IntRef,
    val allSelected: Ref.IntRef,
    val timeOut: Ref.BooleanRef
) : Runnable {

    override fun run() {
        // Blocks this thread until the latch reaches zero, so view changes are posted to the UI
        // thread below.
        count.await()
        activity.runOnUiThread(DeleteDeviceListUpdate(this))
    }
}
