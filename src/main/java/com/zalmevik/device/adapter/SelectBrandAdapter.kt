/*
 * Lists rooms by name and shows a check mark only on rows whose roomId equals the stored roomId.
 */
package com.zalmevik.device.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalmevik.device.R
import com.zalmevik.hismartsdk.service.home.bean.RoomBean

import kotlinx.android.synthetic.main.item_room.view.*

import pers.victor.ext.invisiable
import pers.victor.ext.visiable

class SelectBrandAdapter(rooms: List<RoomBean>) :
        BaseQuickAdapter<RoomBean, BaseViewHolder>(R.layout.item_room, rooms) {

    var roomId: String? = null

    /**
     * Only stores the id; rows that are already bound keep their mark until they are rebound, for
     * example after notifyDataSetChanged.
     */
    fun setSelectRoomId(roomId: String) {
        this.roomId = roomId
    }

    override fun convert(helper: BaseViewHolder, item: RoomBean) {
        val view = helper.itemView
        view.tv_room_name.text = item.roomName
        if (item.roomId == roomId) {
            view.iv_select.visiable()
        } else {
            view.iv_select.invisiable()
        }
    }
}
