/*
 * Tests the device-management screen for the account in `ann`, which owns two devices and has one
 * shared from `bob`. Before each test, both accounts are signed up against fake Wi-Fi scan
 * results: `bob` provisions one device and shares it, then `ann` provisions two more and becomes
 * the stored, checked login. `rows` lays out the list by hand so its children exist, and `confirm`
 * presses the positive button of the newest dialog. The tests delete devices through edit mode
 * with select-all and through long presses, then check the screen and `CloudStore`.
 */
package com.zalmevik.device

import android.app.Activity
import android.content.Context
import android.net.wifi.WifiManager
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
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
import com.zalmevik.baseutils.util.account
import com.zalmevik.baseutils.util.checkLogin
import com.zalmevik.baseutils.util.passWord
import com.zalmevik.baseutils.view.HiSmartDialog
import com.zalmevik.device.activity.DeviceSettingActivity
import com.zalmevik.hismartsdk.accountService
import com.zalmevik.hismartsdk.aylacloud.CloudStore
import com.zalmevik.hismartsdk.deviceService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowScanResult

/** J13: DeviceManagementActivity lists Ann's own devices and the one Bob shares with her, and deletes them. */
@RunWith(RobolectricTestRunner::class)
class DeviceManagementTest {
    private val ann = "ann@example.com"
    private val bob = "bob@example.com"
    /**
     * A getter, so every assertion reads the store as it is at that moment.
     */
    private val state get() = CloudStore.state

    private fun login(email: String) {
        accountService.login(email, "secret123") {}
        idle()
    }

    /** The Wi-Fi set-up the app runs: the device's access point joins the home network. */
    private fun provision(accessPoint: String) {
        deviceService.configDeviceToNet(accessPoint, "Home", "password1") {}
        idle()
    }

    @Before
    fun devices() {
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The BSSID ends in each entry's index, so "Smart-1-122_01" gets "00:00:00:00:00:00" and
        // "Home" gets "...:03".
        shadowOf(wifi).setScanResults(listOf("Smart-1-122_01", "Smart-21-01_02", "Smart-56-1_03", "Home").mapIndexed { i, ssid ->
            ShadowScanResult.newInstance(ssid, "00:00:00:00:00:0$i", "[WPA2-PSK]", -50, 2412)
        })
        signUp(bob, "secret123")
        signUp(ann, "secret123")
        login(bob)
        provision("Smart-1-122_01")
        // The share names the device by the id that both tests later expect to survive in the
        // store.
        deviceService.shareDevice("VD000000000000", ann) {}
        login(ann)
        provision("Smart-21-01_02")
        provision("Smart-56-1_03")
        // The stored credentials are set before `checkLogin(true)` is called.
        account = ann
        passWord = "secret123"
        checkLogin(true)
    }

    private fun Activity.rows(): List<View> {
        idle()
        val list = findViewById<RecyclerView>(R.id.ll_device_list)
        // The list is measured and laid out at a fixed 1080×1920, so it creates its child views;
        // only children that fit in that size are returned.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun Activity.names() = rows().map { it.findViewById<TextView>(R.id.tv_device_name).text.toString() }

    /**
     * Only the newest dialog is pressed, and `idle()` lets the deletion it starts run.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as HiSmartDialog).dialogView!!.findViewById<View>(R.id.tv_positive).performClick()
        idle()
    }

    @Test
    fun editSelectAllDeletesOwnAndSharedIn() {
        val screen = route("DeviceManagementActivity")
        // The rows show the type names of the two own devices and the shared one, in that order.
        assertEquals(listOf("AirConditioner", "Dehumidifier", "MobileAirConditioner"), screen.names())
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, screen.rows()[0].layoutParams.width)
        // The first tap on the title's right button enters edit mode and shows the checkboxes; the
        // second tap checks every row.
        screen.tap(R.id.base_title_right)
        assertEquals(View.VISIBLE, screen.rows()[0].findViewById<View>(R.id.cb_device).visibility)
        screen.tap(R.id.base_title_right)
        assertTrue(screen.rows().all { it.findViewById<CheckBox>(R.id.cb_device).isChecked })
        screen.tap(R.id.btn_delete)
        confirm()
        // Deleting asks for confirmation twice, and each dialog is pressed in turn.
        confirm()
        // the screen updates once the waiting thread sees every answer
        repeat(500) {
            if (screen.findViewById<View>(R.id.btn_delete).visibility != View.GONE) Thread.sleep(10).also { idle() }
        }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.empty_device).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btn_delete).visibility)
        assertEquals(screen.getString(R.string.delete_success), toast())
        assertTrue(state.devices.none { it.owner == ann })
        // Only the device owned by `bob` is left in the store, and the share to `ann` is gone.
        assertEquals(listOf("VD000000000000"), state.devices.map { it.devId })
        assertTrue(state.shares.isEmpty())
    }

    @Test
    fun longPressDeletesOneAndATapOpensSettings() {
        val screen = route("DeviceManagementActivity")
        // Row 1 is the Dehumidifier; a long press on it deletes only that device after one
        // confirmation.
        screen.rows()[1].performLongClick()
        confirm()
        assertEquals(listOf("AirConditioner", "MobileAirConditioner"), screen.names())
        assertEquals(listOf("VD000000000000", "VD000000000002"), state.devices.map { it.devId })
        // Row 0 is the shared device, and deleting it removes the share.
        screen.rows()[0].performLongClick()
        confirm()
        assertEquals(listOf("MobileAirConditioner"), screen.names())
        assertTrue(state.shares.isEmpty())

        // Tapping the one remaining row opens its settings screen, which shows the device's name
        // and room.
        screen.rows()[0].performClick()
        val settings = open(next()!!)
        assertTrue(settings is DeviceSettingActivity)
        assertEquals("MobileAirConditioner", settings.findViewById<TextView>(R.id.tv_device_name).text)
        assertEquals("Default room", settings.findViewById<TextView>(R.id.tv_room).text)
    }
}
