/*
 * Shows and edits the home's room list. getRoom fills the shared data list from the home service.
 * refreshRoomList, an EventBus handler, keeps the list in step with rooms posted as events,
 * including this screen's own deletes. Both paths sort by sortRule and redraw through the adapter,
 * which holds the same list. Tapping a room opens its settings, and a long press asks to delete
 * it.
 */
package com.zalmevik.home.activity

import android.view.View
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.Nil
import com.zalmevik.baseutils.util.goActivity
import com.zalmevik.baseutils.util.postEvent
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.baseutils.view.HiSmartDialog
import com.zalmevik.hismartsdk.aylacloud.sortRule
import com.zalmevik.hismartsdk.getHomeService
import com.zalmevik.hismartsdk.service.FailureBean
import com.zalmevik.hismartsdk.service.home.bean.RoomBean
import com.zalmevik.home.R
import com.zalmevik.home.adapter.RoomManageAdapter
import kotlinx.android.synthetic.main.activity_room_manager.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pers.victor.ext.click
import pers.victor.ext.findColor
import pers.victor.dramelor.SmartPath

class RoomManagerActivity : BaseActivity<Nil>() {
    /**
     * Backing list shared with RoomManageAdapter, so each change here must be followed by
     * notifyDataSetChanged.
     */
    val data = ArrayList<RoomBean>()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshRoomList(roomBean: RoomBean){
        // Rooms are matched by roomId, then the posted bean is compared by equality to pick one of
        // three cases.
        val bean = data.firstOrNull {
            it.roomId == roomBean.roomId
        }
        if (bean == null){
            // A copy is stored, so later changes to the posted object do not alter the list entry.
            data.add(roomBean.copy())
        } else if (bean == roomBean){
            // An equal bean means the room was posted unchanged, as the delete path does with the
            // list's own entry, so it is removed.
            data.remove(roomBean)
        } else {
            // Same id but other fields differ, and only the name is taken over.
            bean.roomName = roomBean.roomName
        }
        // Sorting is skipped for zero or one room.
        if (data.size > 1){
            data.sortBy { it.sortRule() }
        }
        rv_room_manage.adapter?.notifyDataSetChanged()
    }

    private fun getRoom() {
        // Shows the refresh spinner. Both callbacks hide it, so a failed load keeps the old list.
        srl.isRefreshing = true
        getHomeService().getRoomList {
            success {
                srl.isRefreshing = false
                // The list is replaced, not merged, so rooms missing from the reply disappear.
                data.clear()
                data.addAll(it)
                if (data.size > 1){
                    data.sortBy { it.sortRule() }
                }
                rv_room_manage.adapter?.notifyDataSetChanged()
            }
            failure {
                srl.isRefreshing = false
            }
        }
    }

    override fun initWidgets() {
        setTitleBarText(getString(R.string.room_management))
        setTitleBarRight(R.drawable.ic_add)
        titleBar?.useElevation(0f)
        // Tapping the title bar scrolls back to the first room.
        titleBar?.click {
            rv_room_manage.smoothScrollToPosition(0)
        }
        // Needed for refreshRoomList to receive room events.
        registerEventBus()
        srl.setColorSchemeColors(findColor(R.color.blue_default))
        srl.setOnRefreshListener {
            getRoom()
        }
        rv_room_manage.apply {
            adapter = RoomManageAdapter(data).apply {
                click = {
                    SmartPath.from(this@RoomManagerActivity)
                        .toPath("Home_RoomSettingActivity")
                        .putParcelable("Room", data[it])
                        .go()
                }
                longClick = { pos ->
                    // The default room cannot be deleted
                    if (data[pos].defaultRoom != "1"){
                        // The room is kept now, as the list may change before the answer.
                        val room = data[pos]
                        HiSmartDialog.Builder(this@RoomManagerActivity)
                            .setTitle(getString(R.string.del_room))
                            .setMessage(getString(R.string.are_you_sure_to_delete_it))
                            .setPositiveButton(getString(R.string.delete)){ _ ->
                                getHomeService().deleteRoom(room.roomId){
                                    success {
                                        // Posting the deleted room, which equals its list entry,
                                        // makes refreshRoomList remove it. The list is not edited
                                        // here directly.
                                        room.postEvent()
                                    }
                                    failure {
                                        when(it){
                                            // A timeout gets its own message, and every other
                                            // failure shows the generic delete error.
                                            FailureBean.NETWORK_TIMEOUT_ERROR -> this@RoomManagerActivity.getString(R.string.timeout).showToast()
                                            else -> this@RoomManagerActivity.getString(R.string.delete_failure).showToast()
                                        }
                                    }
                                }
                            }
                            .create()
                            .show()
                    }
                }
            }
        }
        // First load. Pull-to-refresh calls the same method.
        getRoom()
    }

    override fun bindLayout() = R.layout.activity_room_manager

    override fun setListeners() {
        // The add icon set in initWidgets opens the add-room screen by its route name.
        setTitleBarRightClick {
            goActivity("Home_AddRoomActivity")
        }
    }

    override fun onWidgetsClick(v: View) {}

}
