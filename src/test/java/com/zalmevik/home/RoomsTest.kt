/*
 * Exercises the room list and its add, rename and delete flows against the single home CloudStore
 * holds for the signed-in user. rooms() reads names from the store and names() reads them from the
 * list's rows, so each step can check both the screen and what was saved. The tall h1200dp
 * qualifier keeps enough rows laid out for findViewHolderForAdapterPosition to find them; row()
 * throws on a row that is not bound. save() presses the title bar's right button: on the list it
 * opens the add screen, and on the add screen it stores the name.
 */
package com.zalmevik.home

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zalmevik.account.ScreenSteps.idle
import com.zalmevik.account.ScreenSteps.next
import com.zalmevik.account.ScreenSteps.open
import com.zalmevik.account.ScreenSteps.pull
import com.zalmevik.account.ScreenSteps.route
import com.zalmevik.account.ScreenSteps.tap
import com.zalmevik.account.ScreenSteps.toast
import com.zalmevik.account.ScreenSteps.type
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.device.DeviceHost
import com.zalmevik.device.DeviceSteps
import com.zalmevik.hismartsdk.aylacloud.CloudStore
import com.zalmevik.hismartsdk.deviceService
import com.zalmevik.hismartsdk.homeService
import com.zalmevik.home.activity.AddRoomActivity
import com.zalmevik.home.activity.RoomSettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** J14: rooms, from the room list: add (preset or typed), refuse a taken name, refresh, delete, rename, devices in a room. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class RoomsTest {

    /**
     * single() fails unless the store holds exactly one home.
     */
    private fun rooms() = CloudStore.state.homes.values.single().rooms.map { it.roomName }

    private fun Activity.row(i: Int) = findViewById<RecyclerView>(R.id.rv_room_manage).findViewHolderForAdapterPosition(i)!!.itemView

    /**
     * Counts rows from the adapter but reads each one from its bound view holder, so every row
     * must be laid out.
     */
    private fun Activity.names() = (0 until findViewById<RecyclerView>(R.id.rv_room_manage).adapter!!.itemCount)
        .map { row(it).findViewById<TextView>(R.id.tv_room_name).text.toString() }

    private fun BaseActivity<*>.save() {
        titleBar!!.right.performClick()
        idle()
    }

    /**
     * Clicks a view in the newest dialog, then idles so the store call and the list reload finish
     * before the next assert.
     */
    private fun dialogTap(id: Int) {
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun roomsAreAddedListedDeletedRenamedAndShowTheirDevices() {
        DeviceSteps.signIn()
        // The devices tab, open behind, also lists the rooms that this screen adds and renames
        Robolectric.buildActivity(DeviceHost::class.java).setup()
        val manager = route("Home_RoomManagerActivity") as BaseActivity<*>
        idle()
        assertEquals(listOf("Default room"), manager.names())

        manager.save()
        val add = open(next()!!) as AddRoomActivity
        // A preset tag fills the name
        val tags = add.findViewById<ViewGroup>(R.id.fl_add_home)
        // Tag 1 is the bedroom preset: it fills the name field with that string and becomes the
        // only selected tag.
        tags.getChildAt(1).performClick()
        assertEquals(add.getString(R.string.device_room_bedroom), add.findViewById<EditText>(R.id.et_add_home).text.toString())
        assertTrue(tags.getChildAt(1).isSelected && !tags.getChildAt(0).isSelected)
        add.save()
        assertTrue(add.isFinishing)
        assertEquals(listOf("Default room", "Bedroom"), manager.names())

        manager.save()
        val again = open(next()!!) as AddRoomActivity
        // A name already in the list is refused with the room_is_exist toast and the screen stays
        // open; a new name is then stored.
        again.type(R.id.et_add_home, "Bedroom")
        again.save()
        assertEquals(again.getString(R.string.room_is_exist), toast())
        again.type(R.id.et_add_home, "Garage")
        again.save()
        assertEquals(listOf("Default room", "Bedroom", "Garage"), rooms())

        // Pull to refresh reads a name changed elsewhere
        val garage = CloudStore.state.homes.values.single().rooms[2]
        // Renaming through homeService changes only the store; the list shows Shed after a pull
        // and idle, and the refresh spinner is off again.
        homeService.saveRoom(garage.copy(roomName = "Shed")) {}
        val srl = manager.findViewById<SwipeRefreshLayout>(R.id.srl)
        srl.pull()
        idle()
        assertEquals(listOf("Default room", "Bedroom", "Shed"), manager.names())
        assertFalse(srl.isRefreshing)

        // The default room is kept; Shed goes
        manager.row(0).performLongClick()
        assertNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing })
        manager.row(2).performLongClick()
        dialogTap(R.id.tv_positive)
        assertEquals(listOf("Default room", "Bedroom"), manager.names())
        assertEquals(listOf("Default room", "Bedroom"), rooms())

        // The settings of a room added now: a device put there, and a new name
        manager.save()
        (open(next()!!) as AddRoomActivity).run { type(R.id.et_add_home, "Sunroom"); save() }
        // Once Shed is deleted two rooms remain, so the newly added Sunroom takes index 2.
        val sunroomId = CloudStore.state.homes.values.single().rooms[2].roomId
        val ac = DeviceSteps.addDevice("Smart-1-122", "Hall AC")
        deviceService.addDeviceToRoom(ac.wifiId, ac.devId, sunroomId) {}
        manager.row(2).performClick()
        val setting = open(next()!!) as RoomSettingActivity
        idle()
        // The device's name is read from child 1 of the room's device container.
        val devices = setting.findViewById<ViewGroup>(R.id.ll_room_device)
        assertEquals("Hall AC", devices.getChildAt(1).findViewById<TextView>(R.id.tv_device_name).text.toString())
        setting.tap(R.id.ll_room_name)
        // "Garage" is free again, because the earlier Garage was renamed Shed and then deleted, so
        // the rename is accepted.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_content).setText("Garage")
        dialogTap(R.id.tv_positive)
        assertEquals("Garage", setting.findViewById<TextView>(R.id.tv_room_name).text.toString())
        // The rename reaches the room list behind this screen, and the store, without a pull to
        // refresh.
        assertEquals(listOf("Default room", "Bedroom", "Garage"), manager.names())
        assertEquals(listOf("Default room", "Bedroom", "Garage"), rooms())

        val roomDevice = route("Home_RoomDeviceActivity")
        assertEquals(5, roomDevice.findViewById<RecyclerView>(R.id.rv_room_device).adapter!!.itemCount)
    }

    /** Save waits for a non-blank name, refuses one character, cuts a name at 30 with a hint; two characters do. */
    @Test
    fun aRoomNameHasTwoToThirtyCharacters() {
        DeviceSteps.signIn()
        val add = route("Home_AddRoomActivity") as AddRoomActivity
        // A name of spaces only leaves the save button disabled.
        add.type(R.id.et_add_home, "   ")
        assertFalse(add.titleBar!!.right.isEnabled)
        // Thirty-one characters bring the scene_name_rule toast, and the field is cut to 30.
        add.type(R.id.et_add_home, "x".repeat(31))
        assertEquals(add.getString(R.string.scene_name_rule), toast())
        assertEquals(30, add.findViewById<EditText>(R.id.et_add_home).text.length)
        // One character enables save, but saving is refused with room_name_rule and the screen
        // stays open; "K2" then saves.
        add.type(R.id.et_add_home, "K")
        assertTrue(add.titleBar!!.right.isEnabled)
        add.save()
        assertEquals(add.getString(R.string.room_name_rule), toast())
        assertFalse(add.isFinishing)
        add.type(R.id.et_add_home, "K2")
        add.save()
        assertTrue(add.isFinishing)
        assertEquals(listOf("Default room", "K2"), rooms())
    }
}

