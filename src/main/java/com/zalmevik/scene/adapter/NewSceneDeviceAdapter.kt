/*
 * Lists scene conditions, showing each condition's name and, once an action is chosen, that
 * action's localized text.
 */
package com.zalmevik.scene.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalmevik.scene.R
import com.zalmevik.scene.entity.ConditionEntity
import com.zalmevik.scene.util.getTextContent
import kotlinx.android.synthetic.main.device_select_item.view.*

class NewSceneDeviceAdapter(data: MutableList<ConditionEntity>) : BaseQuickAdapter<ConditionEntity, BaseViewHolder>(R.layout.device_select_item, data) {

    override fun convert(helper: BaseViewHolder, item: ConditionEntity) {
        with(helper.itemView) {
            tv_show_attribute_item.text = item.conditionName
            if (item.actionName != "") {
                // The lookup key joins property and action with a dot, so "mode" and "heating"
                // give "mode.heating".
                tv_choose_content_item.text = getTextContent(mContext, item.propertyName + "." + item.actionName)

            } else {
                // Clearing the text here keeps a recycled row from showing an earlier condition's
                // text.
                tv_choose_content_item.text = ""
            }
        }
    }

}
