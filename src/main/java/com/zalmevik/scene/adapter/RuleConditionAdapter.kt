/*
 * Shows action option strings, turning known mode keywords into localized labels by substring
 * match, and adds a right arrow to rows when the owner sets property to "temperature".
 */
package com.zalmevik.scene.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalmevik.scene.R
import kotlinx.android.synthetic.main.select_action_item.view.*
import pers.victor.ext.visiable

class RuleConditionAdapter(data: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.select_action_item, data) {
    /**
     * Set this before binding, because only "temperature" changes the row's icon and assigning it
     * does not rebind rows.
     */
    var property = ""
    override fun convert(helper: BaseViewHolder, item: String) {
        // "automaticity" has to be matched before "auto", which it contains
        val name = when {
            item.contains("wind") -> {
                mContext.getString(R.string.air_supply)
            }
            item.contains("heating") -> {
                mContext.getString(R.string.heating)
            }
            item.contains("refrigeration") -> {
                mContext.getString(R.string.refrigeration)
            }
            item.contains("dehumidify") -> {
                mContext.getString(R.string.dehumidification)
            }
            item.contains("automaticity") -> {
                mContext.getString(R.string.Automaticity)
            }
            item.contains("auto") -> {
                mContext.getString(R.string.auto)
            }
            item.contains("rapid") -> {
                mContext.getString(R.string.Rapid)
            }
            item.contains("standard") -> {
                mContext.getString(R.string.Standard)
            }
            item.contains("close") -> {
                mContext.getString(R.string.close_machine)
            }
            item.contains("open") -> {
                mContext.getString(R.string.open_machine)
            }
            else -> {
                item
            }
        }
        helper.itemView.tv_show_action_item.text = name
        // Any other property value leaves the icon's visibility as it was before this bind.
        when (property) {
            "temperature" -> {
                helper.itemView.rtl_action_item.visiable()
                helper.itemView.rtl_action_item.setImageResource(R.drawable.ic_right)
            }
        }

    }


}
