/*
 * Tests the devices tab, where one tab per room lists devices with a status and an on/off toggle
 * and opens a device when tapped. `DeviceSteps` signs an account in and adds devices through the
 * fake Wi-Fi set-up, giving each a new serial so their access points and MACs differ. `DeviceHost`
 * puts a `DeviceFragment` into the main layout's container. The private helpers reach from that
 * fragment to the current tab's `DeviceListFragment`, its `RecyclerView` and its rows. The first
 * test chains room, tap, toggle, rename and drag steps in one shared cloud state, so each
 * assertion depends on the steps that came before it.
 */
package com.zalmevik.device

import android.net.wifi.WifiManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.google.gson.Gson
import com.zalmevik.account.ScreenSteps
import com.zalmevik.account.ScreenSteps.app
import com.zalmevik.account.ScreenSteps.idle
import com.zalmevik.account.ScreenSteps.next
import com.zalmevik.account.ScreenSteps.route
import com.zalmevik.account.ScreenSteps.toast
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.Nil
import com.zalmevik.baseutils.util.getDevSort
import com.zalmevik.baseutils.util.hiddenDeviceList
import com.zalmevik.baseutils.util.postEvent
import com.zalmevik.baseutils.util.setDevSort
import com.zalmevik.device.fragment.DeviceFragment
import com.zalmevik.device.fragment.DeviceListFragment
import com.zalmevik.hismartsdk.accountService
import com.zalmevik.hismartsdk.aylacloud.CloudStore
import com.zalmevik.hismartsdk.aylacloud.setDeviceOnline
import com.zalmevik.hismartsdk.aylacloud.util.readProperty
import com.zalmevik.hismartsdk.deviceService
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.hismartsdk.service.device.bean.DeviceNetStatusEnum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowToast

/** Steps on devices: an account signed in, devices added to it over Wi-Fi as the set-up screens do. */
object DeviceSteps {
    /**
     * Counts up once per `addDevice` call, so the first device gets MAC "02:00:00:00:00:01" and
     * access point "<model>_1", and the next one gets "..._2".
     */
    private var serial = 0

    fun signIn(email: String = "ann@example.com") {
        ScreenSteps.signUp(email, "secret123")
        accountService.login(email, "secret123") {}
        idle()
    }

    /** A device of [model] named [name], from its access point `<model>_<serial>` and the home network. */
    fun addDevice(model: String, name: String): DeviceBean {
        val mac = "02:00:00:00:00:%02x".format(++serial)
        val ap = "${model}_$serial"
        shadowOf(app.getSystemService(WifiManager::class.java)).setScanResults(listOf(
            ShadowScanResult.newInstance(ap, mac, "[ESS]", -40, 2412),
            ShadowScanResult.newInstance("Home", "02:00:00:00:01:00", "[WPA2-PSK-CCMP][ESS]", -50, 2412)))
        // Set only inside the success callback; if provisioning fails, the `wifiId` read below
        // throws instead of returning an uninitialised bean.
        lateinit var device: DeviceBean
        deviceService.configDeviceToNet(ap, "Home", "homepass") { success { device = it[0] } }
        idle()
        deviceService.bindDevice(device.wifiId, device.devId, "") {}
        // The nickname set here is the name the list shows and sorts by.
        deviceService.updateDevice(device.wifiId, device.devId, name) {}
        idle()
        return device
    }
}

/** Hosts the devices tab the way MainActivity does: added to its container. */
class DeviceHost : BaseActivity<Nil>() {
    /**
     * Reuses the main screen's layout so that `fl_main_container` exists for the fragment.
     */
    override fun bindLayout() = R.layout.activity_main
    override fun useTitleBar() = false
    override fun initWidgets() {
        supportFragmentManager.beginTransaction().add(R.id.fl_main_container, DeviceFragment()).commit()
    }
    override fun setListeners() {}
    override fun onWidgetsClick(v: View) {}
}

/** J8: devices by room on the devices tab; then the order and hiding rules of a tab's list. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class DeviceListTest {

    /**
     * `setup()` runs the activity up to resumed, and `idle()` lets the fragment load. `single()`
     * fails if anything other than the one `DeviceFragment` was added.
     */
    private fun host() = Robolectric.buildActivity(DeviceHost::class.java).setup().get()
        .also { idle() }.supportFragmentManager.fragments.single() as DeviceFragment

    /**
     * The first child of `tb_device` is taken to be the strip holding one `TextView` per tab, in
     * tab order.
     */
    private fun DeviceFragment.tabs() = (requireView().findViewById<ViewGroup>(R.id.tb_device).getChildAt(0) as ViewGroup)
        .let { strip -> (0 until strip.childCount).map { strip.getChildAt(it) as TextView } }

    /**
     * The tab currently selected in the adapter; every helper below reads from this page.
     */
    private fun DeviceFragment.page() = deviceFragmentAdapter.currentFragment!!
    private fun DeviceFragment.list() = page().requireView().findViewById<RecyclerView>(R.id.rv_device)
    /**
     * The `!!` fails for a position that has no laid-out view holder; the class's `h1200dp`
     * qualifier gives the list a tall screen.
     */
    private fun DeviceFragment.row(i: Int) = list().findViewHolderForAdapterPosition(i)!!.itemView
    private fun DeviceFragment.names() = page().data.map { it.devNickName }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun cloud(devId: String): DeviceBean {
        var found: DeviceBean? = null
        // `single` throws if the cloud list holds no device with this id, or more than one.
        deviceService.getDeviceList { success { found = it.single { d -> d.devId == devId } } }
        idle()
        return found!!
    }

    @Test
    fun devicesShowByRoomSwitchOpenDragAndFollowOtherScreens() {
        DeviceSteps.signIn()
        val main = host()
        // A newly signed-in account has only the "All devices" tab and its one default room.
        assertEquals(listOf("All devices", "Default room"), main.tabs().map { it.text.toString() })
        // No device yet: the empty view offers to add one
        main.row(0).findViewById<View>(R.id.btn_add_device).performClick()
        assertEquals("SelectDeviceTypeActivity", next()!!.component!!.shortClassName.substringAfterLast('.'))

        val ac = DeviceSteps.addDevice("Smart-1-122", "Bedroom AC")
        val dry = DeviceSteps.addDevice("Smart-21-01", "Attic dry")
        val cellar = DeviceSteps.addDevice("Smart-56-1", "Cellar")
        // The names appear in alphabetical order, not the order the devices were added, since
        // "Bedroom AC" was added first.
        assertEquals(listOf("Attic dry", "Bedroom AC", "Cellar"), main.names())

        // A room added on its screen becomes a tab; a device moved there (as SelectRoomActivity does) follows
        val add = route("Home_AddRoomActivity") as BaseActivity<*>
        add.findViewById<EditText>(R.id.et_add_home).setText("Bedroom")
        add.titleBar!!.right.performClick()
        idle()
        assertEquals(listOf("All devices", "Default room", "Bedroom"), main.tabs().map { it.text.toString() })
        // The new room is taken as the last room of the account's only home.
        val bedroom = CloudStore.state.homes.values.single().rooms.last().roomId
        deviceService.addDeviceToRoom(ac.wifiId, ac.devId, bedroom) {}
        // Posting the bean is what makes the tab lists reload after the room change.
        postEvent(ac)
        idle()
        main.tabs()[2].performClick()
        idle()
        assertEquals(listOf("Bedroom AC"), main.names())
        main.tabs()[1].performClick()
        idle()
        assertEquals(listOf("Attic dry", "Cellar"), main.names())
        main.tabs()[0].performClick()
        idle()

        // A tap opens the control page of an online device; an offline one only says so
        main.row(0).performClick()
        val control = next()!!
        assertEquals("DeviceControlActivity", control.component!!.shortClassName.substringAfterLast('.'))
        assertEquals(dry.devId, control.getParcelableExtra<DeviceBean>("Device")!!.devId)
        CloudStore.setDeviceOnline(cellar.devId, false)
        idle()
        // Row 2 is "Cellar", and its status text follows the offline flag only after `idle()`.
        assertEquals(app.getString(R.string.offline), main.row(2).text(R.id.tv_device_status))
        main.row(2).performClick()
        assertEquals(app.getString(R.string.device_is_offline), toast())
        assertNull(next())

        // A new air conditioner is off: the toggle switches it on in the cloud, and the row follows
        val toggle = main.row(1).findViewById<View>(R.id.iv_device_toggle)
        assertEquals(listOf(false, app.getString(R.string.turn_off)), listOf(toggle.isSelected, main.row(1).text(R.id.tv_device_status)))
        toggle.performClick()
        idle()
        assertEquals("open", readProperty(cloud(ac.devId), "power_on_off"))
        assertTrue(main.row(1).findViewById<View>(R.id.iv_device_toggle).isSelected)
        assertFalse(main.row(1).text(R.id.tv_device_status) == app.getString(R.string.turn_off))

        // Renamed, the offline Cellar comes first, in a row bound before to an online device: its toggle only says so
        deviceService.updateDevice(cellar.wifiId, cellar.devId, "Aa cellar") {}
        idle()
        ShadowToast.reset()
        main.row(0).findViewById<View>(R.id.iv_device_toggle).performClick()
        idle()
        assertEquals(app.getString(R.string.device_is_offline), toast())
        assertEquals(listOf("close", "open"), listOf(dry.devId, ac.devId).map { readProperty(cloud(it), "power_on_off") })

        // Dragging Bedroom AC to the top saves the order, which the next load keeps
        val drag = DeviceListFragment::class.java.getDeclaredField("mItemDragAndSwipeCallback")
            .apply { isAccessible = true }.get(main.page()) as ItemDragAndSwipeCallback
        val list = main.list()
        val moved = list.findViewHolderForAdapterPosition(2)!!
        // The drag runs in three steps: select, move, then release. The order is saved on release.
        // Before the drag the rows read "Aa cellar", "Attic dry", "Bedroom AC"; moving position 2
        // to 0 gives the saved order ac, cellar, dry.
        drag.onSelectedChanged(moved, ItemTouchHelper.ACTION_STATE_DRAG)
        drag.onMove(list, moved, list.findViewHolderForAdapterPosition(0)!!)
        drag.clearView(list, moved)
        assertEquals(listOf(ac.devId, cellar.devId, dry.devId), Gson().fromJson(getDevSort(), List::class.java))
        // "Zz cellar" would sort last by name, yet it stays second, so the saved drag order takes
        // priority over name order.
        deviceService.updateDevice(cellar.wifiId, cellar.devId, "Zz cellar") {}
        idle()
        assertEquals(listOf("Bedroom AC", "Zz cellar", "Attic dry"), main.names())
    }

    /**
     * Only the first two arguments (both the id) and the name vary; every bean is an online air
     * conditioner of one model.
     */
    private fun bean(id: String, name: String) = DeviceBean(id, id, "", name, "", "AirConditioner", "", "1", "", "Smart-1-122",
        "1", "", DeviceNetStatusEnum.ONLINE, mutableMapOf<String, Any>())

    /** A tab's list drops the hidden ids, then puts the dragged order first and the rest after it as they came. */
    @Test
    fun aTabListDropsHiddenDevicesAndKeepsTheDraggedOrder() {
        DeviceSteps.signIn()
        val page = host().page()
        hiddenDeviceList = Gson().toJson(listOf("h"))
        // Input order "c", "a", "h", "b", with "h" hidden, comes out as "a", "b", "c".
        page.notifyDateChange(listOf("c", "a", "h", "b").map { bean(it, "n$it") }.toMutableList())
        assertEquals(listOf("a", "b", "c"), page.data.map { it.devId })
        setDevSort(Gson().toJson(listOf("b", "a")))
        // With the saved order "b", "a", the input "a", "b", "c", "h", "d" comes out as "b", "a",
        // "c", "d"; "h" is still dropped.
        page.notifyDateChange(listOf("a", "b", "c", "h", "d").map { bean(it, "n$it") }.toMutableList())
        assertEquals(listOf("b", "a", "c", "d"), page.data.map { it.devId })
    }
}
