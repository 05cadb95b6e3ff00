/*
 * Lists Room entries by name, marking selected ones with a check view and blue text, and passes
 * the tapped row's index to onClick. Selection comes only from each Room's isSelect flag, so the
 * caller must change that flag and rebind the rows for the mark to move.
 */
package com.zalmevik.device.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zalmevik.device.R
import com.zalmevik.device.entity.Room

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_room_list.view.*

import pers.victor.ext.click
import pers.victor.ext.findColor
import pers.victor.ext.inflate

class SelectRoomAdapter(var data: List<Room>, var context: Context, var onClick: (Int) -> Unit) :
    RecyclerView.Adapter<SelectRoomAdapter.Holder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(inflate(R.layout.item_room_list))

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val room = data[position]
        holder.containerView.room_name_tv.text = room.roomBean.roomName
        holder.containerView.room_checked_rtl.visibility = if (room.isSelect) View.VISIBLE else View.GONE
        // Both colors are set because holders are recycled; without the else branch a reused row
        // could keep the blue text of a previously selected room.
        if (room.isSelect) {
            holder.containerView.room_name_tv.setTextColor(findColor(R.color.blue_default))
        } else {
            holder.containerView.room_name_tv.setTextColor(findColor(R.color.white_setting))
        }
        holder.itemView.click { onClick(position) }
    }

    class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
