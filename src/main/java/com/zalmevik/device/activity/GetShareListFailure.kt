/*
 * A failed share-list request only calls closeRefresh and leaves the activity's shareList
 * untouched.
 */
package com.zalmevik.device.activity

import com.zalmevik.hismartsdk.service.FailureBean

internal class GetShareListFailure(private val callback: GetShareListCallback) : (FailureBean) -> Unit {
    override fun invoke(failureBean: FailureBean) {
        callback.activity.closeRefresh()
    }
}
