/*
 * Binds message rows with icon, device name, date, content and a read mark. It also has an editing
 * mode in which each row shows a checkbox tied to the message's isSelected flag. Setting editor
 * redraws every row. Checking a box updates the item and then calls func, so the owner can react,
 * for example by asking isSelectedAll. selectedAll marks every item and redraws.
 */
package com.zalmevik.message.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalmevik.baseutils.util.load
import com.zalmevik.hismartsdk.aylacloud.HiSmartSdkImpl
import com.zalmevik.hismartsdk.aylacloud.util.toMultiLanguage
import com.zalmevik.message.R
import com.zalmevik.message.entity.MessageBean
import kotlinx.android.synthetic.main.item_message_center.view.*
import pers.victor.ext.date
import pers.victor.ext.no
import pers.victor.ext.yes

/**
 * @packagename com.zalmevik.message.adapter
 */
class MessageCenterAdapter(data: List<MessageBean>, val func: () -> Unit) :
    BaseQuickAdapter<MessageBean, BaseViewHolder>(R.layout.item_message_center, data) {

    var editor: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private var timeSplit: List<String>? = null

    override fun convert(helper: BaseViewHolder, item: MessageBean) {
        helper.itemView.apply {

            iv_message_icon.load(item.devIcon)
            tv_message_title.text = item.devName
            tv_message_time.text = item.startTime.toLong().date("MM/dd/yyyy")
            // msgId "x;y" shows y after toMultiLanguage; a msgId with no ';' throws
            // IndexOutOfBoundsException.
            tv_message_content.text = item.msgId.split(";")[1].toMultiLanguage(HiSmartSdkImpl.application)
            // detach the recycled listener so it does not update the previously bound item
            cb_message.setOnCheckedChangeListener(null)
            // Set while no listener is attached, so restoring the saved state does not call func.
            cb_message.isChecked = item.isSelected
            // Only readStatus "1" shows the mark; any other value hides it.
            view_read_mark.visibility = (item.readStatus == "1").yes { View.VISIBLE }.no { View.GONE }
            cb_message.visibility = editor.yes { View.VISIBLE }.no { View.GONE }
            cb_message.setOnCheckedChangeListener { _, isChecked ->
                item.isSelected = isChecked
                func()
            }
        }
    }

    /**
     * Returns true for an empty list, since no item is unselected.
     */
    fun isSelectedAll(): Boolean {
        var seleted = true
        data.forEach {
            if (!it.isSelected) {
                seleted = false
            }
        }
        return seleted
    }

    fun selectedAll() {
        data.forEach {
            it.isSelected = true
        }
        // The rebinding sets isChecked with the listener detached, so func is not called for these
        // changes.
        notifyDataSetChanged()
    }

}
