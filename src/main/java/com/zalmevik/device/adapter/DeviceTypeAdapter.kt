/*
 * Shows device types as rows with an icon and a localized label, and hands the tapped type to the
 * onClick callback. onBindViewHolder takes both the icon and the label from each bean's
 * deviceTypeName, so every bound name must be one that getDeviceTypeName accepts. After replacing
 * data, the caller has to notify the adapter before the rows change.
 */
package com.zalmevik.device.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zalmevik.baseutils.util.getDeviceIcon
import com.zalmevik.baseutils.util.load
import com.zalmevik.device.R
import com.zalmevik.device.bean.DeviceTypeBean

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_device_type.*

import pers.victor.ext.click
import pers.victor.ext.inflate

class DeviceTypeAdapter(val context: Context, var data: List<DeviceTypeBean>, var onClick: (DeviceTypeBean) -> Unit) :
    RecyclerView.Adapter<DeviceTypeAdapter.Holder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(inflate(R.layout.item_device_type, parent))

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val deviceTypeBean = data[position]
        holder.item_device_type_iv.load(
            if (deviceTypeBean.deviceTypeName.contains("Refrigerator")) {
                R.drawable.ic_refrigerator2
            } else {
                deviceTypeBean.deviceTypeName.getDeviceIcon()
            }
        )
        holder.device_type_name_tv.text = deviceTypeBean.deviceTypeName.getDeviceTypeName()
        // The lambda reads data at the position captured during binding, so the callback gets
        // whichever bean sits at that index in the list held at tap time.
        holder.itemView.click { onClick(data[position]) }
    }

    /**
     * Maps a type name to its localized label. Only these names, and any refrigerator as the icon
     * takes it, are accepted; any other throws IllegalArgumentException while the row is bound.
     */
    private fun String.getDeviceTypeName(): String {
        return when (this) {
            "AirConditioner" -> context.getString(R.string.air_conditioner)
            "MobileAirConditioner" -> context.getString(R.string.mobile_air_conditioner)
            "Dehumidifier" -> context.getString(R.string.dehumidifier)
            "Refrigerator1" -> context.getString(R.string.fridge)
            else -> if (contains("Refrigerator")) context.getString(R.string.fridge) else throw IllegalArgumentException()
        }
    }

    /**
     * The view is forced non-null, so constructing a Holder with null throws NullPointerException.
     */
    class Holder(override val containerView: View?) : RecyclerView.ViewHolder(containerView!!), LayoutContainer
}
