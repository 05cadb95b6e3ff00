/*
 * Shows a fixed five rows, each inflated from item_room_device into a Holder; binding sets
 * nothing, so every row keeps the layout's default content whatever its position.
 */
package com.zalmevik.home.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalmevik.home.R
import kotlinx.android.extensions.LayoutContainer
import pers.victor.ext.inflate

/**
 * @packagename com.zalmevik.home.adapter
 */
class RoomDeviceAdapter : RecyclerView.Adapter<RoomDeviceAdapter.Holder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): Holder =
        Holder(inflate(R.layout.item_room_device, parent))

    /**
     * The count is a constant and is not tied to any list, so exactly five rows are always shown.
     */
    override fun getItemCount(): Int = 5

    override fun onBindViewHolder(holder: Holder, position: Int) {
    }

    class Holder(override val containerView: View?) : RecyclerView.ViewHolder(containerView!!), LayoutContainer

}
