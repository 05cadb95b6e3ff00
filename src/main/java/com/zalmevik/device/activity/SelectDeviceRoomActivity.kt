/*
 * Shows the home's rooms as a list in which one room can be selected, and returns the chosen
 * room's id and name to the calling screen. The caller's roomId and roomName seed the selection.
 * initData builds the adapter and starts the first load, and initWidgets attaches that adapter, so
 * initData must run first. Tapping a row moves the selection, and the title bar's right action
 * sends the choice back and closes the screen.
 */
package com.zalmevik.device.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.device.R
import com.zalmevik.device.adapter.SelectRoomAdapter
import com.zalmevik.device.entity.Room
import com.zalmevik.hismartsdk.aylacloud.sortRule
import com.zalmevik.hismartsdk.getHomeService
import pers.victor.ext.findColor

class SelectDeviceRoomActivity : BaseActivity<BasePresenter>() {

    var data: MutableList<Room> = ArrayList()

    lateinit var adapter : SelectRoomAdapter

    var roomId = ""
    private var roomName = ""

    override fun initData() {
        // Both extras must be present, since a missing one makes the not-null assertion throw.
        roomId = intent.getStringExtra("roomId")!!
        roomName = intent.getStringExtra("roomName")!!


        // The callback gets the tapped position and rewrites every row's flag, so exactly one row
        // stays selected; for example, tapping position 2 of 4 rows gives false, false, true,
        // false.
        adapter = SelectRoomAdapter(data, this, {
                roomId = data[it].roomBean.roomId
                roomName = data[it].roomBean.roomName
            for (i in 0 until data.size) {
                data[i].isSelect = i == it
            }
            adapter.notifyDataSetChanged()
        })

        getRoomList(false)
    }

    private fun getRoomList(isRefresh: Boolean) {
        // The first load shows the dialog; a refresh shows the list until the reply replaces it.
        if (!isRefresh)
            showLoadingDialog(false)

        getHomeService().getRoomList {
            success { rt ->
                    dismissLoadingDialog()
                    // Sorts a copy by ascending sortRule key and leaves the service's list alone.
                    val results = ArrayList(rt)
                    results.sortBy { sortRule(it) }
                    // Refills the same list the adapter holds rather than replacing it, so
                    // notifyDataSetChanged sees the new rows.
                    data.clear()
                    data.addAll(results.map {
                        Room().apply {
                            roomBean = it
                        }
                    })
                    // keep the room passed in by the caller marked as selected
                    data.forEach {
                        if (it.roomBean.roomId == roomId) {
                            it.isSelect = true
                        }
                    }
                    findViewById<SwipeRefreshLayout>(R.id.select_device_room_srl).isRefreshing =
                        false

                    adapter.notifyDataSetChanged()
            }
            // On failure the previous rows stay on screen and only the loading indicators stop.
            failure {
                dismissLoadingDialog()
                findViewById<SwipeRefreshLayout>(R.id.select_device_room_srl).isRefreshing = false
            }
        }
    }

    override fun initWidgets() {
        setTitleBarText(getString(R.string.device_location))
        setTitleBarRight(R.drawable.ic_save)

        findViewById<SwipeRefreshLayout>(R.id.select_device_room_srl)
            .setColorSchemeColors(R.color.blue_default.findColor())
        setTitleBarRightClick {
            // The caller must check for result code 200, not RESULT_OK.
            setResult(
                200, Intent()
                    .putExtra("roomId", roomId)
                    .putExtra("roomName", roomName)
            )
            finish()
        }

        findViewById<RecyclerView>(R.id.select_room_rv).apply {
            layoutManager = LinearLayoutManager(this@SelectDeviceRoomActivity)
        }
        findViewById<RecyclerView>(R.id.select_room_rv).adapter = adapter


    }

    override fun setListeners() {
        findViewById<SwipeRefreshLayout>(R.id.select_device_room_srl).setOnRefreshListener {
            getRoomList(true)
        }
    }

    override fun bindLayout(): Int = R.layout.activity_select_room

    override fun onWidgetsClick(v: View) {}

}
