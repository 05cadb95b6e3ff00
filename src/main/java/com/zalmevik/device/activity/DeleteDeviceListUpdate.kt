/*
 * Runs on the UI thread once every delete request has answered. It compares the number of
 * successful deletions with the number of selected devices to decide whether to leave edit mode.
 * It then switches to the empty-state view if no devices remain, and closes the loading dialog.
 */
package com.zalmevik.device.activity

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.device.R
import pers.victor.ext.gone
import pers.victor.ext.visiable

internal class DeleteDeviceListUpdate(private val task: DeleteDeviceListTask) : Runnable {

    override fun run() {
        // Edit mode closes only when successCount equals allSelected; any mismatch shows the failure toast
        // and leaves editing on.
        if (task.successCount.element == task.allSelected.element) {
            // A timed-out batch still leaves edit mode, but it shows no success toast.
            if(!task.timeOut.element){
                showToast(task.activity.getString(R.string.delete_success))
            }
            task.activity.adapter.setEditor(false)
            task.activity.setTitleBarRight(task.activity.getString(R.string.edit))
            task.activity.setTitleBarRight(R.drawable.ic_edit)
            task.activity.setTitleBarLeft(R.drawable.ic_back)
            val button = task.activity.findViewById<Button>(R.id.btn_delete)
            button.gone()
        }else{
            showToast(task.activity.getString(R.string.delete_failure))
        }
        // This check runs after either branch, so a partial failure that still emptied the list
        // also shows the empty view.
        if(task.activity.deviceList.isEmpty()) {
            task.activity.findViewById<RecyclerView>(R.id.ll_device_list).gone()
            task.activity.findViewById<LinearLayout>(R.id.empty_device).visiable()
            task.activity.setTitleBarRightVisibility(View.INVISIBLE)
        }
        // Reached on every path, so the loading dialog closes whether deletion succeeded or
        // failed.
        task.activity.dismissLoadingDialog()
    }
}
