/*
 * Binds each step's device and action text into a row, and status switches every row between a
 * display look and a delete look; taps on the delete icon go to the adapter's child-click
 * listener.
 */
package com.zalmevik.scene.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalmevik.scene.R
import com.zalmevik.scene.entity.SecondStepEntity
import kotlinx.android.synthetic.main.action_item.view.*
import pers.victor.ext.no
import pers.victor.ext.yes

class AddActionAdapter(data: MutableList<SecondStepEntity>) : BaseQuickAdapter<SecondStepEntity, BaseViewHolder>(R.layout.action_item, data) {
    var status = false
        set(value) {
            // Assigning status rebinds all rows so that convert applies the new look at once, and
            // it redraws even when the value is unchanged.
            field = value
            notifyDataSetChanged()
        }

    override fun convert(helper: BaseViewHolder?, item: SecondStepEntity?) {
        with(helper!!.itemView) {
            tv_device_item.text = item!!.device
            tv_action_item.text = item.action
            rtl_right_action_item.visibility= status.yes { View.GONE }.no { View.VISIBLE }
            iv_delete_action_item.visibility = status.yes { View.VISIBLE }.no { View.GONE }
        }
        helper.addOnClickListener(R.id.iv_delete_action_item)
    }



}
