/*
 * Handles a failed single-device delete by dismissing the loading dialog first and then showing a
 * toast chosen by failure kind.
 */
package com.zalmevik.device.activity

import com.zalmevik.baseutils.util.showToast
import com.zalmevik.device.R
import com.zalmevik.hismartsdk.service.FailureBean

internal class LongClickDeleteFailure(private val callback: LongClickDeleteCallback) : (FailureBean) -> Unit {
    override fun invoke(failureBean: FailureBean) {
        callback.activity.dismissLoadingDialog()
        // A network timeout gets the timeout message, and every other FailureBean value gets the
        // generic delete-failure message.
        when (failureBean) {
            FailureBean.NETWORK_TIMEOUT_ERROR -> showToast(callback.activity.getString(R.string.timeout))
            else -> {
                showToast(callback.activity.getString(R.string.delete_failure))
            }
        }
    }
}
