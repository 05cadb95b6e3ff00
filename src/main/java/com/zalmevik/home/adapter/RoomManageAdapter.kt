/*
 * Lists rooms by name and reports taps and long presses on a row to callbacks the caller sets,
 * passing the row's adapter position. The room list given at construction is read on each bind;
 * either callback may be set or replaced later, since it is only read when the gesture fires.
 */
package com.zalmevik.home.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalmevik.hismartsdk.service.home.bean.RoomBean
import com.zalmevik.home.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_room_manage.*
import pers.victor.ext.click
import pers.victor.ext.inflate
import pers.victor.ext.longClick

/**
 * @packagename com.zalmevik.home.adapter
 */
class RoomManageAdapter(private val rooms: List<RoomBean>) : RecyclerView.Adapter<RoomManageAdapter.Holder>() {
    /**
     * While null, taps are ignored.
     */
    var click: ((Int) -> Unit)? = null

    var longClick: ((Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(inflate(R.layout.item_room_manage, parent))

    override fun getItemCount(): Int = rooms.size

    override fun onBindViewHolder(holder: Holder, position: Int) {

        holder.ll_room_manage.click {
            // The position is captured at bind time, so it is the row's index as of its last bind.
            click?.invoke(position)
        }
        holder.ll_room_manage.longClick {
            longClick?.invoke(position)
            // Returning true consumes the long press, so it does not also end as a click.
            return@longClick true
        }
        holder.tv_room_name.text = rooms[position].roomName
    }

    class Holder(override val containerView: View?) : RecyclerView.ViewHolder(containerView!!), LayoutContainer

}
