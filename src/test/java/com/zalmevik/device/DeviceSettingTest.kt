/*
 * Robolectric tests of a device's settings screen, run against the cloud state held in
 * CloudStore.state. SettingSteps builds each precondition in order: both accounts registered and
 * one signed in, then a device provisioned over a faked Wi-Fi scan and bound, then the settings
 * screen routed with that device and its room. Each step that calls an asynchronous service runs
 * idle() before it reads what the callback stored. The tests tap rows and confirm the latest
 * dialog, then check both the screen's text and the cloud state; two tests also edit that state
 * directly to force failures.
 */
package com.zalmevik.device

import android.app.Activity
import android.content.Context
import android.net.wifi.WifiManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalmevik.account.ScreenSteps.app
import com.zalmevik.account.ScreenSteps.idle
import com.zalmevik.account.ScreenSteps.next
import com.zalmevik.account.ScreenSteps.open
import com.zalmevik.account.ScreenSteps.route
import com.zalmevik.account.ScreenSteps.signUp
import com.zalmevik.account.ScreenSteps.tap
import com.zalmevik.account.ScreenSteps.toast
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.util.getHiddenDeviceList
import com.zalmevik.device.activity.ShareDeviceActivity
import com.zalmevik.hismartsdk.accountService
import com.zalmevik.hismartsdk.aylacloud.CloudStore
import com.zalmevik.hismartsdk.deviceService
import com.zalmevik.hismartsdk.homeService
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.hismartsdk.service.home.bean.RoomBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowScanResult

/** Steps of the settings and sharing tests: accounts, devices set up over Wi-Fi, the settings screen, dialogs. */
object SettingSteps {
    const val ann = "ann@example.com"
    const val bob = "bob@example.com"

    /**
     * Uses the same password that accounts() passes to signUp; the callback is ignored, so a
     * failed login shows up only in later steps.
     */
    fun login(email: String) {
        accountService.login(email, "secret123") {}
        idle()
    }

    /** Ann and Bob registered; [email] signed in. */
    fun accounts(email: String = ann) {
        // Both accounts are registered on every call so a test can share to the other one; only
        // [email] ends up signed in.
        signUp(ann, "secret123")
        signUp(bob, "secret123")
        login(email)
    }

    /** A device of [model] the signed-in account sets up over Wi-Fi, as the provisioning screens do. */
    fun addDevice(model: String, serial: String): DeviceBean {
        // The scan lists the device's own network at index 0 and "Home" at index 1. Each BSSID
        // ends in the serial and the index, so serial "01" yields "00:00:00:00:01:00" and
        // "00:00:00:00:01:01".
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        shadowOf(wifi).setScanResults(listOf("${model}_$serial", "Home").mapIndexed { i, ssid ->
            ShadowScanResult.newInstance(ssid, "00:00:00:00:$serial:0$i", "[WPA2-PSK]", -50, 2412)
        })
        var made: DeviceBean? = null
        // The success callback keeps the first device of the result; if provisioning fails, made
        // stays null and the !! below throws.
        deviceService.configDeviceToNet("${model}_$serial", "Home", "password1") { success { made = it[0] } }
        idle()
        // Binding runs only after idle(), so it sees the wifiId and devId that provisioning
        // returned.
        deviceService.bindDevice(made!!.wifiId, made!!.devId, "") {}
        idle()
        return made!!
    }

    fun devices(): List<DeviceBean> {
        // Returns the empty list when the call fails or its callback has not run by the end of
        // idle().
        var list = listOf<DeviceBean>()
        deviceService.getDeviceList { success { list = it } }
        idle()
        return list
    }

    fun rooms(): List<RoomBean> {
        // Follows the same pattern as devices(), with an empty list on failure.
        var list = listOf<RoomBean>()
        homeService.getRoomList { success { list = it } }
        idle()
        return list
    }

    /** The settings screen as the device screens route to it. */
    fun settings(device: DeviceBean): BaseActivity<*> {
        // first() throws when no listed room has the device's roomId, so the device must already
        // belong to one of the account's rooms.
        val room = rooms().first { it.roomId == device.roomId }
        // The screen is reached by route name with the "Device" and "Room" extras; idle() lets its
        // loading finish before a test reads views.
        return (route("Device_DeviceSettingActivity") { putParcelable("Device", device).putParcelable("Room", room) } as BaseActivity<*>)
            .also { idle() }
    }

    fun dialogTap(id: Int) {
        // Clicks a view in the most recently shown dialog and lets whatever the click starts run;
        // it does not check that the dialog is still showing.
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Reads a TextView's current text as a String; callers reach it inside SettingSteps.run
     * blocks.
     */
    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
}

/** J11: a device's settings: rename, room, shown or hidden, share, delete; then the rules for shared-in devices and failures. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class DeviceSettingTest {
    /**
     * Because this is a getter, each use reads CloudStore.state anew instead of holding one
     * captured instance.
     */
    private val state get() = CloudStore.state

    @Test
    fun settingsRenameMoveHideShareAndDeleteTheDevice() {
        SettingSteps.run {
            accounts()
            val ac = addDevice("Smart-1-122", "01")
            // The room is saved after addDevice, so the device stays in the default room and
            // "Bedroom" becomes the second entry in the select list.
            homeService.saveRoom(RoomBean("", "Bedroom")) {}
            val setting = settings(ac)
            assertEquals("Default room", setting.text(R.id.tv_room))
            // The device-id row shows the MAC address, not devId.
            assertEquals(ac.devMacAddress, setting.text(R.id.tv_device_id))

            setting.tap(R.id.ll_device_name)
            // The rename dialog's field is filled directly; confirming it must update both the row
            // and the nickname in the cloud list.
            ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_content).setText("Hall AC")
            dialogTap(R.id.tv_positive)
            assertEquals("Hall AC", setting.text(R.id.tv_device_name))
            assertEquals(listOf("Hall AC"), devices().map { it.devNickName })

            setting.tap(R.id.ll_device_site)
            // The room row only starts the select screen; next() takes the started intent and
            // open() builds its activity.
            val select = open(next()!!) as BaseActivity<*>
            idle()
            val rv = select.findViewById<RecyclerView>(R.id.rv_room)
            // Position 1 is "Bedroom", the room saved above. The choice is saved only by the title
            // bar's right button, which also finishes the screen.
            rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            select.titleBar!!.right.performClick()
            idle()
            assertTrue(select.isFinishing)
            assertEquals("Bedroom", setting.text(R.id.tv_room))
            assertEquals("Bedroom", devices().single().roomName)

            // Selected means the device is shown. Turning it off stores devId in a JSON-array
            // string of hidden ids, and turning it on again leaves "[]".
            val switch = setting.findViewById<View>(R.id.switch_display)
            assertTrue(switch.isSelected)
            setting.tap(R.id.switch_display)
            assertFalse(switch.isSelected)
            assertEquals("[\"${ac.devId}\"]", getHiddenDeviceList())
            setting.tap(R.id.switch_display)
            assertEquals("[]", getHiddenDeviceList())

            setting.tap(R.id.ll_share_device)
            val share = next()!!
            // Tapping share only starts ShareDeviceActivity with the devId as "deviceId"; this
            // test does not open that screen.
            assertEquals(ShareDeviceActivity::class.java.name, share.component!!.className)
            assertEquals(ac.devId, share.getStringExtra("deviceId"))

            setting.tap(R.id.ll_delete_device)
            dialogTap(R.id.tv_positive)
            // A confirmed delete finishes the screen and removes the device from both the cloud
            // state and the account's list.
            assertTrue(setting.isFinishing)
            assertTrue(state.devices.isEmpty() && devices().isEmpty())
        }
    }

    @Test
    fun aSharedInDeviceIsLockedAndDeletingRemovesOnlyTheShare() {
        SettingSteps.run {
            // Bob owns the fridge and shares it with Ann, so after login(ann) her only device is
            // one shared in.
            accounts(bob)
            val fridge = addDevice("Smart-2-V1", "02")
            deviceService.shareDevice(fridge.devId, ann) {}
            login(ann)
            // The share list the screen loads lacks the device (taken back, then given again)
            val fridgeIn = devices().single()
            // The shares are copied, cleared while the screen loads, then restored. The screen
            // therefore loads as if the device were not shared in, and its delete fails with
            // delete_failure while the screen stays open.
            val shares = state.shares.toList()
            state.shares.clear()
            val revoked = settings(fridgeIn)
            state.shares.addAll(shares)
            revoked.tap(R.id.ll_delete_device)
            dialogTap(R.id.tv_positive)
            assertEquals(revoked.getString(R.string.delete_failure), toast())
            assertFalse(revoked.isFinishing)

            // A screen opened while the share exists locks renaming and sharing and shows both
            // lock icons.
            val setting = settings(devices().single())
            assertFalse(setting.findViewById<View>(R.id.ll_device_name).isEnabled)
            assertFalse(setting.findViewById<View>(R.id.ll_share_device).isEnabled)
            assertEquals(View.VISIBLE, setting.findViewById<View>(R.id.iv_lock1).visibility)
            assertEquals(View.VISIBLE, setting.findViewById<View>(R.id.iv_lock2).visibility)

            // For a shared-in device, delete removes only Ann's share, and Bob's fridge stays in
            // state.devices.
            setting.tap(R.id.ll_delete_device)
            dialogTap(R.id.tv_positive)
            assertTrue(setting.isFinishing)
            assertTrue(state.shares.isEmpty() && devices().isEmpty())
            assertEquals(listOf(fridge.devId), state.devices.map { it.devId })
        }
    }

    @Test
    fun aDeviceRemovedElsewhereCannotBeRenamedOrDeleted() {
        SettingSteps.run {
            accounts()
            val ac = addDevice("Smart-1-122", "01")
            val setting = settings(ac)
            // The device is unbound after the screen has loaded. Rename then fails with
            // change_fail and the row keeps "AirConditioner"; delete fails with delete_failure.
            deviceService.unbindDevice("", ac.devId) {}
            setting.tap(R.id.ll_device_name)
            ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_content).setText("Hall AC")
            dialogTap(R.id.tv_positive)
            assertEquals(setting.getString(R.string.change_fail), toast())
            assertEquals("AirConditioner", setting.text(R.id.tv_device_name))

            setting.tap(R.id.ll_delete_device)
            dialogTap(R.id.tv_positive)
            assertEquals(setting.getString(R.string.delete_failure), toast())
            assertFalse(setting.isFinishing)
        }
    }
}
