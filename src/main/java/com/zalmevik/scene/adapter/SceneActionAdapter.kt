/*
 * Shows selectable action values for one device property, translates each value name into a
 * localized label chosen by property, and draws a check icon on selected rows. For "temperature"
 * every row gets a right arrow instead, because that block runs after the selection step and
 * overrides it.
 */
package com.zalmevik.scene.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalmevik.scene.R
import com.zalmevik.scene.entity.ActionEntity
import kotlinx.android.synthetic.main.select_action_item.view.*
import pers.victor.ext.invisiable
import pers.victor.ext.visiable

class SceneActionAdapter(data: ArrayList<ActionEntity>) : BaseQuickAdapter<ActionEntity, BaseViewHolder>(R.layout.select_action_item, data) {

    /**
     * This chooses the translation table used in convert, so set it before the list binds, because
     * assigning it does not refresh rows.
     */
    var property= ""
    override fun convert(helper: BaseViewHolder, item: ActionEntity) {
        // Names are matched exactly, unlike the substring tests of the rule-condition list. Under
        // "mode", "heating" gives the heating label, while an unknown name under a known property
        // shows a fixed literal instead of the raw name.
        val name=when(property){

            "wind_speed" ->{
                when(item.name){
                    "superLow"->mContext.getString(R.string.super_low)
                    "low"->mContext.getString(R.string.lowWind)
                    "middleLow"->mContext.getString(R.string.middleLowWind)
                    "middle" ->mContext.getString(R.string.middleWind)
                    "middleHigh"->mContext.getString(R.string.middleHighWind)
                    "high"->mContext.getString(R.string.highWind)
                    "superHigh"->mContext.getString(R.string.super_high)
                    "auto"->mContext.getString(R.string.autoWind)
                    "mute"->mContext.getString(R.string.muteWind)
                    else->"name错误"
                }

            }
            "mode"->{
                when(item.name){
                    "refrigeration" ->{
                        mContext.getString(R.string.refrigeration)
                    }
                    "heating" ->{
                        mContext.getString(R.string.heating)
                    }
                    "dehumidify" ->{
                        mContext.getString(R.string.dehumidification)
                    }
                    "wind" ->{
                        mContext.getString(R.string.air_supply)
                    }
                    "auto" ->{
                        mContext.getString(R.string.auto)
                    }
                    "automaticity" ->{
                        mContext.getString(R.string.Automaticity)
                    }
                    "rapid" ->{
                        mContext.getString(R.string.Rapid)
                    }
                    "standard" ->{
                        mContext.getString(R.string.Standard)
                    }
                    else->"name错误"
                }


            }
            "power_on_off"->{
                    when(item.name){
                    "open" ->{
                        mContext.getString(R.string.open_machine)
                    }
                    "close" ->{
                        mContext.getString(R.string.close_machine)
                    }
                    else->"name错误"
                    }

            }

            else->
                   item.name
        }
        helper.itemView.tv_show_action_item.text = name

        // Unselected rows get the icon hidden, so a recycled row never keeps an earlier check
        // mark.
        if (item.isSelect){
            helper.itemView.rtl_action_item.visiable()
            helper.itemView.rtl_action_item.setImageResource(R.drawable.ic_select)
        }else{
            helper.itemView.rtl_action_item.invisiable()
        }

        // This runs after the selection step and replaces either the check mark or the hidden
        // state with a visible right arrow, so a selected temperature row still shows the arrow.
        when(property){
            "temperature" -> {
                helper.itemView.rtl_action_item.visiable()
                helper.itemView.rtl_action_item.setImageResource(R.drawable.ic_right)
            }
        }

    }
    }
