/*
 * Shows a room's devices in a RecyclerView under the fixed title "Bedroom", with no listeners or
 * click handling.
 */
package com.zalmevik.home.activity

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.Nil
import com.zalmevik.home.R
import com.zalmevik.home.adapter.RoomDeviceAdapter

class RoomDeviceActivity : BaseActivity<Nil>() {

    override fun initWidgets() {
        setTitleBarText("Bedroom")

        titleBar?.useElevation(0f)

        // The adapter is built without arguments and attached as is; nothing here gives it data.
        val deviceAdapter = RoomDeviceAdapter()

        findViewById<RecyclerView>(R.id.rv_room_device).apply {
            adapter = deviceAdapter
        }
    }

    override fun setListeners() {

    }

    override fun onWidgetsClick(v: View) {

    }

    override fun bindLayout(): Int {
        return R.layout.activity_room_device
    }
}
