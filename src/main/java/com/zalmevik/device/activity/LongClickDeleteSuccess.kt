/*
 * Handles a successful single-device delete by dismissing the loading dialog, removing the device
 * from the activity's list, refreshing the RecyclerView and showing a success toast. If no devices
 * remain afterwards, it switches to the empty-state view.
 */
package com.zalmevik.device.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import android.widget.LinearLayout
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.device.R
import com.zalmevik.device.bean.DeviceBeanSelected
import pers.victor.ext.gone
import pers.victor.ext.visiable

internal class LongClickDeleteSuccess(private val callback: LongClickDeleteCallback) : (List<String?>) -> Unit {
    override fun invoke(result: List<String?>) {
        callback.activity.dismissLoadingDialog()
        // Every entry whose wrapped deviceBean equals the deleted one is removed, so duplicates
        // are removed as well, and the result list is never read.
        callback.activity.deviceList.removeAll(callback.activity.deviceList.filter { selected: DeviceBeanSelected ->
            selected.deviceBean == callback.deviceBean
        })
        // The adapter is looked up from the view, and a null adapter simply skips the refresh.
        callback.activity.findViewById<RecyclerView>(R.id.ll_device_list).adapter?.notifyDataSetChanged()
        showToast(callback.activity.getString(R.string.delete_success))
        if(callback.activity.deviceList.isEmpty()) {
            callback.activity.findViewById<RecyclerView>(R.id.ll_device_list).gone()
            callback.activity.findViewById<LinearLayout>(R.id.empty_device).visiable()
            callback.activity.setTitleBarRightVisibility(View.INVISIBLE)
        }
    }
}
