/*
 * Shows scanned Wi-Fi networks by SSID. Entries whose isSelect flag is true get the check view,
 * blue text and a blue icon. All others get the white_setting text colour and a black icon. A row
 * tap sets that entry's isSelect to true and passes the position to onClick. The adapter does not
 * clear other entries or trigger a redraw itself.
 */
package com.zalmevik.device.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zalmevik.device.R
import com.zalmevik.device.entity.ScanResultEntity

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_wifi_list.*

import pers.victor.ext.click
import pers.victor.ext.findColor
import pers.victor.ext.findDrawable
import pers.victor.ext.inflate
import pers.victor.ext.no
import pers.victor.ext.yes

class DeviceSSIDAdapter(
    var data: List<ScanResultEntity>, 
    var context: Context, 
    var onClick: (Int) -> Unit 
) : RecyclerView.Adapter<DeviceSSIDAdapter.Holder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(inflate(R.layout.item_wifi_list, parent))


    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val entity = data[position]
        holder.wifi_checked_rtl.visibility = entity.isSelect.yes { View.VISIBLE }.no { View.GONE }
        holder.wifi_name_tv.text = entity.ssid
        // Both branches set the colour and the icon, so a recycled holder never keeps the look of
        // the entry it showed before.
        if (entity.isSelect) {
            holder.wifi_name_tv.setTextColor(findColor(R.color.blue_default))
            holder.wifi_iv.setImageDrawable(findDrawable(R.drawable.wifi_blue))
        }else{
            holder.wifi_name_tv.setTextColor(findColor(R.color.white_setting))
            holder.wifi_iv.setImageDrawable(findDrawable(R.drawable.wifi_black))
        }
        holder.itemView.click {
            // Only ever sets the flag to true; nothing in this adapter sets it back to false.
            entity.isSelect=true
            onClick.invoke(position)
        }
    }

    class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
