/*
 * Registers success and failure handlers on a share-list request, and both handlers reach the
 * activity through this object's activity field.
 */
package com.zalmevik.device.activity

import com.zalmevik.hismartsdk.service.Callback
import com.zalmevik.hismartsdk.service.device.bean.ShareDevice

internal class GetShareListCallback(val activity: DeviceManagementActivity) : (Callback<MutableList<ShareDevice>>) -> Unit {
    override fun invoke(callback: Callback<MutableList<ShareDevice>>) {
        callback.success(GetShareListSuccess(this))
        callback.failure(GetShareListFailure(this))
    }
}
