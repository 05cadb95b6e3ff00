/*
 * Shows a room's name and its devices, and lets the user rename the room. initWidgets reads the
 * injected room, fills the name label and asks the device service for the room's devices, adding
 * one row per device. Tapping the name row opens an edit dialog. A non-empty name is saved as a
 * copy of the room, and success updates the label and mRoomNmae and posts an event.
 */
package com.zalmevik.home.activity

import android.view.View
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.Nil
import com.zalmevik.baseutils.util.getDeviceIcon
import com.zalmevik.baseutils.util.load
import com.zalmevik.baseutils.util.postEvent
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.baseutils.view.HiSmartDialog
import com.zalmevik.hismartsdk.getDeviceService
import com.zalmevik.hismartsdk.getHomeService
import com.zalmevik.hismartsdk.service.FailureBean
import com.zalmevik.hismartsdk.service.home.bean.RoomBean
import com.zalmevik.home.R
import kotlinx.android.synthetic.main.activity_room_setting.*
import kotlinx.android.synthetic.main.item_settings_device.view.*
import pers.victor.ext.gone
import pers.victor.ext.inflate
import pers.victor.ext.visiable
import dramelor.module.apphome.DrameLor

class RoomSettingActivity : BaseActivity<Nil>() {
    /**
     * Name currently shown. It changes only after a successful save, so the dialog opens with the
     * latest saved name.
     */
    lateinit var mRoomNmae: String
    /**
     * Being lateinit, reading it below throws unless it has been assigned by then.
     */
    lateinit var room: RoomBean
    override fun initWidgets() {
        setTitleBarText(getString(R.string.room_settings))
        titleBar?.useElevation(0f)
        // Runs before room is first read.
        DrameLor.inject(this)
        mRoomNmae = room.roomName
        tv_room_name.text = mRoomNmae
        getDeviceService().getDeviceListInRoom(room.roomId) {
            success {
                // An empty list hides the whole device section.
                if (it.isEmpty()){
                    ll_room_device.gone()
                }else{
                    ll_room_device.visiable()
                    // Rows are sorted by devNickName, so "Lamp" comes before "TV". Each row is
                    // inflated and then added to ll_room_device explicitly.
                    it.sortedBy { it.devNickName }.forEach {
                        val view =
                            R.layout.item_settings_device.inflate(ll_room_device)
                        view.tv_device_name.text = it.devNickName
                        view.iv_icon.load(it.devTypeName.getDeviceIcon())
                        ll_room_device.addView(view)
                    }
                }

            }
        }
    }



    override fun bindLayout(): Int =
        R.layout.activity_room_setting

    override fun setListeners() {
        // Registers the name row so its taps reach onWidgetsClick.
        click(ll_room_name)
    }


    override fun onWidgetsClick(v: View) {
        when (v) {
            ll_room_name -> {
                HiSmartDialog.Builder(this)
                    .setTitle(getString(R.string.change_room_name))
                    .setEditText(mRoomNmae)
                    .setToast(getString(R.string.room_name_rule))
                    .setManualDismiss().setPositiveButtonWithDialog { dialog, text ->
                        if (text.isEmpty()) {
                            // An empty name only shows a toast. Manual dismiss keeps the dialog
                            // open for another try.
                            getString(R.string.room_is_empty).showToast()
                        } else {
                            // copy keeps roomId and the other fields and changes only roomName.
                            // room itself is never reassigned.
                            val bean = room.copy(roomName = text)
                            showLoadingDialog(false)
                            getHomeService().saveRoom(bean) {
                                success {
                                    dismissLoadingDialog()
                                    mRoomNmae = bean.roomName
                                    tv_room_name.text =mRoomNmae
                                    // Posts the saved bean as an event.
                                    bean.postEvent()
                                    dialog.dismiss()
                                }
                                failure {
                                    // The loading dialog from the save is closed on failure as
                                    // well as on success.
                                    dismissLoadingDialog()
                                    when (it) {
                                        // Only the existing-name failure shows a message. Other
                                        // failures close the loader silently and leave the edit
                                        // dialog open.
                                        FailureBean.ROOM_IS_EXIST_ERROR -> {
                                            getString(R.string.room_is_exist).showToast()
                                        }
                                    }
                                }
                            }

                        }
                    }.create().show()
            }
        }
    }
}
