/*
 * Replaces the activity's shareList contents with the received shared devices, clearing it first
 * so nothing stale remains, and then calls closeRefresh.
 */
package com.zalmevik.device.activity

import com.zalmevik.hismartsdk.service.device.bean.ShareDevice

internal class GetShareListSuccess(private val callback: GetShareListCallback) : (MutableList<ShareDevice>) -> Unit {
    override fun invoke(shareList: MutableList<ShareDevice>) {
        callback.activity.shareList.clear()
        callback.activity.shareList.addAll(shareList)
        callback.activity.closeRefresh()
    }
}
