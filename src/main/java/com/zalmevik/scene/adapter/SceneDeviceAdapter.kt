/*
 * Shows each string in the list as the text of a single row, and adds no click handling or state
 * beyond the caller's list.
 */
package com.zalmevik.scene.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalmevik.scene.R
import kotlinx.android.synthetic.main.device_select_item.view.*

class SceneDeviceAdapter(data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.device_select_item, data) {
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.itemView.apply {
            tv_show_attribute_item.text = item
        }
    }
}
