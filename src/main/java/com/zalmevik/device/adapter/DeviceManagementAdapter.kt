/*
 * Lists devices, each with an icon chosen from its type name and its nickname, in one of two
 * modes. In normal mode a row tap reports its position through click. In edit mode the checkboxes
 * appear and taps toggle the item's isSelected flag. setEditor and selectAll change the mode or
 * the flags and then redraw every row. Each selection change made through a row fires isSelect so
 * the host can react. Long presses report the position in either mode.
 */
package com.zalmevik.device.adapter

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zalmevik.baseutils.util.getDeviceIcon
import com.zalmevik.baseutils.util.load
import com.zalmevik.device.R
import com.zalmevik.device.bean.DeviceBeanSelected

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_device_management.*

import pers.victor.ext.click
import pers.victor.ext.inflate
import pers.victor.ext.longClick
import pers.victor.ext.no
import pers.victor.ext.yes

class DeviceManagementAdapter(var data : List<DeviceBeanSelected>) : RecyclerView.Adapter<DeviceManagementAdapter.Holder>(){

    /**
     * When true, rows show the checkbox and hide tv_right; when false, the reverse.
     */
    private var canEditor = false

    var click: ((Int) -> Unit)? = null
    var longClick: ((Int) -> Unit)? = null
    /**
     * Invoked with Unit after a row's selection changes, whether through the checkbox or through a
     * row tap in edit mode.
     */
    var isSelect: ((Unit) -> Unit)? = null

    fun setEditor(isShowChoice:Boolean){
        this.canEditor = isShowChoice
        notifyDataSetChanged()
    }

    /**
     * Writes the same flag to every item, so selectAll(false) clears them all, then redraws. It
     * does not invoke isSelect.
     */
    fun selectAll(isSelect:Boolean){
        for(item in data){
            item.isSelected = isSelect
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(inflate(R.layout.item_device_management, parent))


    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val entity = data[position]
        holder.iv_device.load(entity.deviceBean.devTypeName.getDeviceIcon())
        holder.tv_device_name.text = entity.deviceBean.devNickName
        holder.cb_device.visibility = canEditor.yes { View.VISIBLE }.no { View.GONE }
        holder.tv_right.visibility = canEditor.yes { View.GONE }.no { View.VISIBLE }
        // Detach the listener of a recycled holder so it does not change the previous item
        holder.cb_device.setOnCheckedChangeListener(null)
        // Set while no listener is attached, so showing the stored state neither writes back into
        // the entity nor fires isSelect.
        holder.cb_device.isChecked = entity.isSelected
        holder.cb_device.setOnCheckedChangeListener { _, isChecked ->
            entity.isSelected = isChecked
            isSelect?.invoke(Unit)
        }
        holder.itemView.click {
            if(canEditor){
                // Toggles the model, then rebinds the row, and the rebind sets the checkbox from
                // the new value.
                data[position].isSelected = !data[position].isSelected
                notifyItemChanged(position)
                isSelect?.invoke(Unit)
            }else{
                click?.invoke(position)
            }
        }
        holder.itemView.longClick {
            longClick?.invoke(position)
            true
        }
        
    }

    class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
