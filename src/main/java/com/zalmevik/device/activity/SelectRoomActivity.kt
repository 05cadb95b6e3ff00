/*
 * Lets the user move a device to another room. Rooms are loaded into a shared list that the
 * adapter displays. Tapping a row records and highlights that room. The save button in the title
 * bar sends the move request, posts the updated device as an event, then closes the screen.
 */
package com.zalmevik.device.activity

import android.view.View
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.postEvent
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.device.R
import com.zalmevik.device.adapter.SelectBrandAdapter
import com.zalmevik.hismartsdk.aylacloud.sortRule
import com.zalmevik.hismartsdk.deviceService
import com.zalmevik.hismartsdk.homeService
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.hismartsdk.service.home.bean.RoomBean
import kotlinx.android.synthetic.main.activity_select_brand.*
import dramelor.module.appdevice.DrameLor

class SelectRoomActivity : BaseActivity<BasePresenter>() {
    //适配器
    private var selectBrandAdapter: SelectBrandAdapter? = null
    /**
     * This list is handed to the adapter and filled in place, so new rooms appear after
     * notifyDataSetChanged.
     */
    val data: ArrayList<RoomBean> = arrayListOf()

    lateinit var room: RoomBean

    lateinit var device: DeviceBean

    override fun bindLayout() = R.layout.activity_select_brand

    override fun initWidgets() {
        DrameLor.inject(this)
        setTitleBarText(getString(R.string.select_room))
        setTitleBarRight(R.drawable.ic_save)
        //初始化adapter
        selectBrandAdapter = SelectBrandAdapter(data).apply {
            setOnItemClickListener { adapter, view, position ->
                selectBrandAdapter?.setSelectRoomId(data[position].roomId)
                rv_room.adapter?.notifyDataSetChanged()
                room = data[position]
            }
        }
        rv_room.adapter = selectBrandAdapter
        // Pre-highlights the current room; reading the lateinit room throws if it was not assigned
        // before initWidgets.
        selectBrandAdapter?.setSelectRoomId(room.roomId)
        rv_room.adapter?.notifyDataSetChanged()

        getRoom()
    }

    private fun getRoom() {
        showLoadingDialog(false)
        homeService.getRoomList {
            success {
                dismissLoadingDialog()
                // addAll appends, so each call adds to the existing rooms rather than replacing
                // them.
                data.addAll(it)
                if (data.size>1){
                    data.sortBy { it.sortRule() }
                }
                rv_room.adapter?.notifyDataSetChanged()
            }
            failure {
                dismissLoadingDialog()
            }
        }
    }

    override fun setListeners() {
        setTitleBarRightClick {
            // Sends the room last tapped, or the initial room if none was tapped; on failure a
            // toast shows and the screen stays open.
            deviceService.addDeviceToRoom(device.wifiId, device.devId, room.roomId) {
                success {
                    // The device's room name is set only after success, so the posted event
                    // carries the new name.
                    device.roomName = room.roomName
                    postEvent(device)
                    finish()
                }
                failure {
                    showToast(getString(R.string.request_error))
                }
            }
        }
    }

    override fun onWidgetsClick(v: View) {

    }
}
