/*
 * Binds each device to a row with its nickname and an icon chosen from its type name, and hides
 * the row divider on the final row.
 */
package com.zalmevik.scene.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalmevik.baseutils.util.getDeviceIcon
import com.zalmevik.baseutils.util.load
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.scene.R
import kotlinx.android.synthetic.main.select_brands_item.view.*
import pers.victor.ext.no
import pers.victor.ext.yes

class SceneBrandsAdapter(data: MutableList<DeviceBean>) :
    BaseQuickAdapter<DeviceBean, BaseViewHolder>(R.layout.select_brands_item, data) {
    override fun convert(helper: BaseViewHolder, item: DeviceBean) {
        helper.itemView.apply {
            tv_choice_brands_item.text = item.devNickName
            rtl_device_icon_choice_brands_item.load(getDeviceIcon(item.devTypeName))
            // With five devices, only the row at position 4 equals data.size-1, so the list gets
            // dividers between rows but none after the last.
            v_brands_item.visibility = yes(helper.adapterPosition == data.size-1) { View.GONE } no { View.VISIBLE }
        }
    }
}
