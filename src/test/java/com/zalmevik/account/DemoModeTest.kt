/*
 * Robolectric tests of demo mode. Login's demo link opens a list of five local devices, and each
 * row opens DemoModeControlActivity. Its WebView loads the bundled H5 page and answers the page's
 * bridge calls by loading javascript: urls. The tests read those urls back through the shadow
 * WebView, check that the page defines each callback, and check that commands sent through the
 * bridge change the demo device and its list row. Two further tests check the bridge from both
 * sides. One finds that every bridge call the page makes is a @JavascriptInterface method. The
 * other finds that an offline device refuses commands, finishes, and posts no change. The h1200dp
 * qualifier gives a tall screen so that all five rows can be laid out, which row() relies on.
 */
package com.zalmevik.account

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalmevik.account.activity.DemoModeActivity
import com.zalmevik.account.activity.DemoModeControlActivity
import com.zalmevik.account.activity.LoginActivity
import com.zalmevik.baseutils.util.getH5Language
import com.zalmevik.baseutils.util.temperatureMode
import com.zalmevik.hismartsdk.aylacloud.util.toMultiLanguage
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.hismartsdk.service.device.bean.DeviceNetStatusEnum
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** J6: demo mode from Login's link, its local devices and their H5 control page; then the rules it rests on. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class DemoModeTest {

    /**
     * The page source is read once per test instance; js() checks callbacks against it and the
     * bridge test scans it for calls.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val page = app.assets.open("device/index.html").bufferedReader().readText()

    /** A message key as the list shows it (the app's string of that name, else the key). */
    private fun t(key: String) = key.toMultiLanguage(app)

    /**
     * Runs the work queued on the main looper, which clicks and commands need before their effect
     * on the list can be seen.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The argument of the last `javascript:<callback>(...)` url, once the page is seen to define that callback. */
    private fun js(web: WebView, callback: String): String {
        // For example, "javascript:deviceConfigCallback({...})" yields "{...}", and a call with no
        // argument yields "".
        val url = shadowOf(web).lastLoadedUrl
        assertTrue(url, url.startsWith("javascript:$callback(") && url.endsWith(")"))
        assertTrue(callback, page.contains("function $callback("))
        return url.substring("javascript:$callback(".length, url.length - 1)
    }

    /**
     * The !! fails the test if the row at that position has no laid-out view holder.
     */
    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.toggle() = findViewById<View>(R.id.iv_device_toggle)

    /**
     * Builds the control screen and runs it through setup with the given intent, normally the one
     * the list started.
     */
    private fun control(intent: Intent) = Robolectric.buildActivity(DemoModeControlActivity::class.java, intent).setup().get()

    @Test
    fun demoDevicesOpenTheirPageWhoseBridgeEditsThemLocally() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.tv_demo).performClick()
        // The demo list is built from the intent Login started, so whatever Login put in it
        // reaches the list.
        val demo = Robolectric.buildActivity(DemoModeActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        idle()
        val list = demo.findViewById<RecyclerView>(R.id.rv_device)
        assertEquals(5, list.adapter!!.itemCount)
        val names = listOf(R.string.air_conditioner, R.string.dehumidifier, R.string.mobile_air_conditioner, R.string.fridge)
        // Four device names, then the refrigerator name a second time for the fifth row.
        assertEquals((names + R.string.fridge).map { app.getString(it) }, (0..4).map { list.row(it).text(R.id.tv_device_name) })
        val (cool, fridge, freezer) = listOf("refrigeration", "refrigerator", "freezer").map { t(it) }
        // Each status is a mode or label, a slash and a value. The refrigerators show one
        // compartment per line instead, and the fifth has a variable compartment between fridge
        // and freezer.
        assertEquals(listOf("$cool/ 28°C", "${t("dehumidify")}/ 50%", "$cool/ 24°C",
            "$fridge 3°C\n$freezer -20°C", "$fridge 3°C\n${t("variable")} -3°C\n$freezer -20°C"),
            (0..4).map { list.row(it).text(R.id.tv_device_status) })
        // The first three rows have a power toggle that is selected while the device is on; the
        // two refrigerators have none.
        assertEquals(listOf(true, true, true), (0..2).map { list.row(it).toggle().isSelected })
        assertEquals(listOf(View.GONE, View.GONE), (3..4).map { list.row(it).toggle().visibility })
        assertTrue((0..4).all { list.row(it).findViewById<ImageView>(R.id.iv_device_icon).drawable != null })

        // The power toggle edits the demo device itself
        list.row(0).toggle().performClick()
        idle()
        assertFalse(list.row(0).toggle().isSelected)
        assertEquals(app.getString(R.string.turn_off), list.row(0).text(R.id.tv_device_status))
        list.row(0).toggle().performClick()
        idle()
        // Turning it on again brings back the earlier mode and temperature, so the off state did
        // not lose them.
        assertEquals("$cool/ 28°C", list.row(0).text(R.id.tv_device_status))

        // The fifth refrigerator asks for a new water filter, and opens all the same
        list.row(4).performClick()
        // The water-filter toast comes from the click on the fifth row, yet the control screen is
        // still started.
        assertEquals(app.getString(R.string.f_alarm_waterfilter), ShadowToast.getTextOfLatestToast())
        assertEquals(DemoModeControlActivity::class.java.name, shadowOf(demo).nextStartedActivity.component!!.className)

        list.row(1).performClick()
        val intent = shadowOf(demo).nextStartedActivity
        // The list passes the device to the control screen as the parcelable extra "Device".
        assertEquals("VD483519e90000025", intent.getParcelableExtra<DeviceBean>("Device")!!.devId)
        val control = control(intent)
        val web = control.findViewById<WebView>(R.id.local_webview)
        // The url picks the page's route by device type and adds the language, equipment type,
        // localized name and the demoMode page type.
        assertEquals("file:///android_asset/device/index.html#/Device_Manager/Dehumidifier_view?from=android" +
            "&language=${getH5Language()}&equipmentType=Smart_21_01&deviceName=${app.getString(R.string.dehumidifier)}" +
            "&pageType=demoMode",
            shadowOf(web).lastLoadedUrl)
        // The activity itself is registered under the name "app", which is the object the page
        // calls as app.x(...).
        assertSame(control, shadowOf(web).getJavascriptInterface("app"))

        // The page's first questions
        control.getNetStatus()
        assertTrue(JSONObject(js(web, "netStatusCallback")).getBoolean("connect"))
        control.getDeviceConfig()
        val power = JSONObject(js(web, "deviceConfigCallback")).getJSONObject("power_on_off")
        // Power is bit index 2 of the control word.
        assertEquals(2, power.getJSONObject("bit").getInt("bitIndex"))
        control.getPEConfig()
        assertEquals("bucket_is_full", JSONObject(js(web, "PEConfigCallback")).getString("f_e_waterfull"))
        control.getTemperatureMode()
        assertEquals(temperatureMode.toString(), js(web, "temperatureModeCallback"))
        control.getInitialPropList()
        // 40108804 has bit 2 (value 4) set, so the dehumidifier starts switched on.
        assertEquals(40108804, JSONObject(js(web, "sendPropListCallback")).getInt("t_control_value"))

        // One command switches the dehumidifier off (bit 2 of its control word); the list follows
        control.getCmd("t_control_value", 40108800)
        idle()
        // 40108804 minus 4 is 40108800: only the power bit is cleared, and the list row turns off
        // with it.
        assertEquals(40108800, JSONObject(js(web, "deviceListenerCallback")).getInt("t_control_value"))
        assertFalse(list.row(1).toggle().isSelected)
        assertEquals(app.getString(R.string.turn_off), list.row(1).text(R.id.tv_device_status))
        // Several at once: on again, mode rapid (1, bits 8-10), humidity 60 (bits 17-23)
        control.getCmds("{\"t_control_value\": ${(60 shl 17) or (1 shl 8) or 4}, \"f_humidity\": 55}")
        // The control word here is 7864320 (60 shl 17) plus 256 (1 shl 8) plus 4, which is
        // 7864580.
        idle()
        // f_humidity comes back as sent (55), but the row shows 60, so the list reads humidity
        // from bits 17-23 of the control word.
        assertEquals(55, JSONObject(js(web, "deviceListenerCallback")).getInt("f_humidity"))
        assertTrue(list.row(1).toggle().isSelected)
        assertEquals("${t("rapid")}/ 60%", list.row(1).text(R.id.tv_device_status))

        // A local command is answered with sendSuccessCallback and no argument.
        control.getCmdInland("{\"f_humidity\": 48}")
        assertEquals("", js(web, "sendSuccessCallback"))
        // The back key is passed to the page as closeDialogCallback; only the page's goBack call
        // below finishes the screen.
        control.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("", js(web, "closeDialogCallback"))
        control.goBack()
        assertTrue(control.isFinishing)
    }

    @Test
    fun aRefrigeratorSwitchedOffByItsPageShowsSoInTheList() {
        // Built without an intent, the demo list still fills its five devices.
        val demo = Robolectric.buildActivity(DemoModeActivity::class.java).setup().get()
        idle()
        val list = demo.findViewById<RecyclerView>(R.id.rv_device)
        list.row(3).performClick()
        // The page switches the first refrigerator off through f_power_off, and its row shows the
        // machine as closed.
        control(shadowOf(demo).nextStartedActivity).getCmds("{\"f_power_off\": 1}")
        idle()
        assertEquals(app.getString(R.string.close_machine), list.row(3).text(R.id.tv_device_status))
    }

    /** What the page calls is a bridge method, what the bridge calls back is a function of the page. */
    @Test
    fun thePageAndTheBridgeNameEachOther() {
        // getMethods lists the public methods, inherited ones included; only those the WebView may
        // call are kept.
        val bridge = DemoModeControlActivity::class.java.methods
            .filter { it.isAnnotationPresent(JavascriptInterface::class.java) }.map { it.name }
        // Collects each name written as app.name( in the page. The non-empty check keeps an
        // unmatched regex from passing trivially.
        val calls = Regex("app\\.(\\w+)\\(").findAll(page).map { it.groupValues[1] }.toSet()
        assertTrue(calls.toString(), calls.isNotEmpty() && bridge.containsAll(calls))
    }

    /**
     * A device with id "demo-<model>", the given type name and status, and its properties copied
     * into a mutable map.
     */
    private fun bean(model: String, typeName: String, props: Map<String, Any>,
                     status: DeviceNetStatusEnum = DeviceNetStatusEnum.ONLINE) =
        DeviceBean("demo-$model", "", null, "Demo", "", typeName, null, "1", "", model, "1", null, status, props.toMutableMap())

    /**
     * An EventBus subscriber that records each DeviceBean posted while it is registered.
     */
    class Posted {
        val devices = mutableListOf<DeviceBean>()
        @Subscribe fun on(device: DeviceBean) { devices += device }
    }

    @Test
    fun anOfflineDeviceRefusesCommandsAndLeaves() {
        val device = bean("Smart-1-122", "AirConditioner", mapOf("t_control_value" to 3757120), DeviceNetStatusEnum.OFFLINE)
        val control = control(Intent().putExtra("Device", device))
        val web = control.findViewById<WebView>(R.id.local_webview)
        val posted = Posted().also { EventBus.getDefault().register(it) }
        // The first command fails with the offline toast, but the screen stays open.
        control.getCmd("t_control_value", 0)
        assertEquals("", js(web, "sendFailureCallback"))
        assertEquals(app.getString(R.string.device_is_offline), ShadowToast.getTextOfLatestToast())
        assertFalse(control.isFinishing)
        // A second command, sent through getCmds, also fails, and this time the screen finishes.
        control.getCmds("{\"t_control_value\": 0}")
        assertEquals("", js(web, "sendFailureCallback"))
        assertTrue(control.isFinishing)
        // Unregistered before the checks, so nothing posted later is counted.
        EventBus.getDefault().unregister(posted)
        // The property keeps its value and no device change was posted.
        assertEquals(3757120, control.device.devicePropList["t_control_value"])
        assertTrue(posted.devices.isEmpty())
    }
}
