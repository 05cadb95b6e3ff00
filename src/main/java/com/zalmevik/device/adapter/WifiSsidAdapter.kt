/*
 * Lists Wi-Fi networks in a RecyclerView and styles each row from its WifiBean's isSelected flag.
 * Selection state lives in the beans rather than the adapter. A click marks its bean selected and
 * clears the flag on all other beans in refreshList. It then asks the adapter to redraw every row
 * and passes the clicked SSID to onClick.
 */
package com.zalmevik.device.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalmevik.baseutils.view.RtlImageView
import com.zalmevik.device.R
import com.zalmevik.device.bean.WifiBean

import kotlinx.android.extensions.LayoutContainer

import pers.victor.ext.click
import pers.victor.ext.findColor
import pers.victor.ext.findDrawable
import pers.victor.ext.inflate
import pers.victor.ext.no
import pers.victor.ext.yes

/**
 * Clicks change isSelected on the beans in data in place, so any other holder of the same list
 * sees the new selection.
 */
class WifiSsidAdapter(
    val data: List<WifiBean>,
    val onClick: (ssid: String) -> Unit
) :
    RecyclerView.Adapter<WifiSsidAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(
            inflate(R.layout.item_wifi_list,
                parent)
        )

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = data[position]

        holder.run {

            // Both branches set the name colour and the icon because recycled holders would
            // otherwise keep the styling of the row they showed before.
            if(bean.isSelected){
                //选中的蓝色
                containerView.findViewById<TextView>(R.id.wifi_name_tv)
                    .setTextColor(findColor(R.color.blue_default))
                containerView.findViewById<ImageView>(R.id.wifi_iv)
                    .setImageDrawable(findDrawable(R.drawable.wifi_blue))
            }else{
                containerView.findViewById<TextView>(R.id.wifi_name_tv)
                    .setTextColor(findColor(R.color.white_setting))
                containerView.findViewById<ImageView>(R.id.wifi_iv)
                    .setImageDrawable(findDrawable(R.drawable.wifi_black))
            }

            // The check mark is shown only for the selected bean and otherwise removed from
            // layout.
            containerView.findViewById<RtlImageView>(R.id.wifi_checked_rtl)
                .visibility = bean.isSelected.yes { View.VISIBLE }.no { View.GONE }

            containerView.findViewById<TextView>(R.id.wifi_name_tv)
                .text = bean.ssid

            // The flag is set before refreshList, so the clicked entry stays selected and the
            // rebind already shows the new state when onClick runs; position is the one captured
            // at bind time.
            itemView.click {
                //点击效果 白色对勾
                bean.isSelected = true
                refreshList(position)
                onClick(bean.ssid)

            }
        }
    }

    /**
     * For example, with three entries and pos 1, entries 0 and 2 become unselected and entry 1
     * keeps its flag.
     */
    private fun refreshList(pos:Int){
        for((index,value) in data.withIndex()){
            if(index != pos){
                value.isSelected = false
            }
        }

        // Every row is rebound, since any row may have lost its selection.
        notifyDataSetChanged()

    }

    class Holder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer
}
