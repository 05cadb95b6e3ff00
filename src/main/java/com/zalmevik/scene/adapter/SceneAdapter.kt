/*
 * Binds each scene to a list row showing its name, a manual or automatic label and colour, and its
 * icon. Manual scenes (sceneType "1") get an execute button, and all other scenes get an on/off
 * switch instead. While a manual scene is bound, the device list given to setDevList is searched
 * for the device of each command. A device that is found and is not online changes the execute
 * icon. The isOnLine field carries that result from the command loop to the final status check in
 * the same convert call.
 */
package com.zalmevik.scene.adapter

import android.content.Context
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.hismartsdk.service.device.bean.DeviceNetStatusEnum
import com.zalmevik.hismartsdk.service.scene.bean.SceneBean
import com.zalmevik.scene.R
import com.zalmevik.scene.util.iconArray
import kotlinx.android.synthetic.main.scene_item.view.*
import pers.victor.ext.findColor
import pers.victor.ext.findDrawable
import pers.victor.ext.no
import pers.victor.ext.yes

class SceneAdapter(val context: Context, data: MutableList<SceneBean>) :
    BaseQuickAdapter<SceneBean, BaseViewHolder>(R.layout.scene_item, data) {

    /**
     * Set back to true at the start of every convert call, so one row's offline device cannot
     * affect the next row.
     */
    private var isOnLine = true

    /**获取色到的设备信息*/
    private var devList = ArrayList<DeviceBean>()

    /**
     * Stores the caller's list itself rather than a copy, then rebinds every row so the online
     * checks use the new devices.
     */
    fun setDevList(deviceList: ArrayList<DeviceBean>) {
        devList = deviceList
        notifyDataSetChanged()
    }


    override fun convert(helper: BaseViewHolder?, item: SceneBean) {
        isOnLine = true
        helper!!.itemView.apply {
            tv_scene_name_item.text = item.sceneName
            // Selection state on these views drives their manual-versus-auto and on-versus-off
            // styling.
            tv_scene_mode.isSelected = item.sceneType == "1"
            switch_display_scene.isSelected = item.status == "1"
            tv_scene_mode_content.text = yes(item.sceneType == "1") {
                context.getString(R.string.manual)
            } no {
                context.getString(R.string.auto)
            }
            tv_scene_mode_content.setTextColor(
                yes(item.sceneType == "1") {
                    findColor(R.color.orange)
                } no {
                    findColor(R.color.blue2)
                })

            // sceneIconId must parse as an Int within iconArray's bounds, otherwise binding
            // throws.
            iv_scene_icon_item.setImageResource(iconArray[item.sceneIconId.toInt()])
            // Exactly one of the execute button and the switch is visible: manual scenes show the
            // button, all other scenes show the switch.
            tv_scene_execution_item.visibility = yes(item.sceneType == "1") { View.VISIBLE } no { View.GONE }
            switch_display_scene.visibility = yes(item.sceneType == "1") { View.GONE } no { View.VISIBLE }
            if (item.sceneType == "1") {
                //判断手动场景执行的设备是否在线
                item.cmdList.forEach {
                    // Commands whose device is not in devList are skipped, leaving isOnLine
                    // unchanged.
                    devList.find { device ->
                        device.devId == it.deviceId
                    }?.let { dev ->
                        // An offline device's icon stays, whatever devices come after it.
                        if (dev.deviceNetStatus == DeviceNetStatusEnum.ONLINE) {
                            if (isOnLine) tv_scene_execution_item.setImageDrawable(findDrawable(R.drawable.ic_un_execute))
                        } else {
                            isOnLine = false
                            tv_scene_execution_item.setImageDrawable(findDrawable(R.drawable.ic_execute))
                        }
                    }
                }
            }

            // Example: a manual scene whose devices are all online, with status "3", shows
            // ic_execute; with status "1" it shows ic_un_execute.
            if (isOnLine) {
                tv_scene_execution_item.setImageDrawable(
                    yes(item.status == "3"){
                        findDrawable(R.drawable.ic_execute)
                    } no {
                        findDrawable(R.drawable.ic_un_execute)
                    }
                )
            }
            // Taps on the switch and the execute button are reported through the adapter's child
            // click listener, not handled here.
            helper.addOnClickListener(R.id.switch_display_scene)
                .addOnClickListener(R.id.tv_scene_execution_item)
        }
    }


}
