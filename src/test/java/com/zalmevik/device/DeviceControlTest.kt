/*
 * Drives a device's control screen through the `app` bridge its WebView page calls, and checks
 * what the screen sends back. `DeviceControlSteps` sets up a signed-in account with one device
 * provisioned and bound in the fake cloud, then opens the control screen for it. `page` runs one
 * bridge call the way the page would, and `js` reads the answer from the last `javascript:` URL
 * loaded into the WebView. Each test follows the same cycle: call the bridge with `page`, read the
 * answer with `js`, then check the result against `stored()` or `now`, which read `CloudStore`
 * directly.
 */
package com.zalmevik.device

import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Looper
import android.webkit.WebView
import com.zalmevik.account.ScreenSteps.app
import com.zalmevik.account.ScreenSteps.idle
import com.zalmevik.account.ScreenSteps.next
import com.zalmevik.account.ScreenSteps.open
import com.zalmevik.account.ScreenSteps.route
import com.zalmevik.account.ScreenSteps.signUp
import com.zalmevik.account.ScreenSteps.tap
import com.zalmevik.account.ScreenSteps.toast
import com.zalmevik.baseutils.util.getH5Language
import com.zalmevik.baseutils.util.temperatureMode
import com.zalmevik.device.DeviceControlSteps.js
import com.zalmevik.device.DeviceControlSteps.openControl
import com.zalmevik.device.DeviceControlSteps.now
import com.zalmevik.device.DeviceControlSteps.ownDevice
import com.zalmevik.device.DeviceControlSteps.page
import com.zalmevik.device.DeviceControlSteps.stored
import com.zalmevik.device.DeviceControlSteps.web
import com.zalmevik.device.activity.DeviceControlActivity
import com.zalmevik.device.activity.DeviceSettingActivity
import com.zalmevik.hismartinternational.activity.MainActivity
import com.zalmevik.hismartsdk.accountService
import com.zalmevik.hismartsdk.aylacloud.CloudStore
import com.zalmevik.hismartsdk.aylacloud.setDeviceOnline
import com.zalmevik.hismartsdk.aylacloud.util.readProperty
import com.zalmevik.hismartsdk.aylacloud.util.writeBitWithEnableBit
import com.zalmevik.hismartsdk.deviceService
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.hismartsdk.service.home.bean.RoomBean
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.Calendar
import java.util.TimeZone
import kotlin.concurrent.thread

object DeviceControlSteps {
    /**
     * Read lazily and only once; `js` searches this text for the callback's `function` definition,
     * so an answer to a callback the page never defines fails the test.
     */
    private val html by lazy { app.assets.open("device/index.html").bufferedReader().readText() }

    /** Signs up and in, and provisions the device at access point `<model>_4F2A` as the add-device screens do. */
    fun ownDevice(model: String): DeviceBean {
        signUp("ann@example.com", "secret123")
        accountService.login("ann@example.com", "secret123") {}
        // The scan list must contain both the device's access point and "Home", because
        // `configDeviceToNet` is given those two names; the empty `capabilities` marks both as
        // open networks.
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        shadowOf(wifi).setScanResults(listOf("${model}_4F2A" to "AA:BB:CC:00:11:22", "Home" to "11:22:33:44:55:66")
            .map { (ssid, bssid) -> ScanResult().apply { SSID = ssid; BSSID = bssid; capabilities = "" } })
        // The callback only runs while `idle()` drains the main looper, so `device` stays null
        // until then, and the `!!` below fails if provisioning never succeeded.
        var device: DeviceBean? = null
        // Only the first bean in the success list is kept; it supplies the `wifiId` and `devId`
        // passed to `bindDevice`.
        deviceService.configDeviceToNet("${model}_4F2A", "Home", "") { success { device = it[0] } }
        idle()
        deviceService.bindDevice(device!!.wifiId, device!!.devId, "") {}
        idle()
        return device!!
    }

    /** The control screen as the device list opens it. */
    fun openControl(device: DeviceBean) = route("DeviceControlVueActivity") { putParcelable("Device", device) } as DeviceControlActivity

    val DeviceControlActivity.web: WebView get() = findViewById(R.id.local_webview)

    /** The page calls its bridge on a thread of its own, where the WebView is not touched; the answers reach it on the main thread ([tasks] of them). */
    fun DeviceControlActivity.page(tasks: Int = -1, call: DeviceControlActivity.() -> Unit) {
        // The URL is captured before the call, so the check after `join` proves that nothing
        // loaded a URL on the bridge thread itself.
        val shown = shadowOf(web).lastLoadedUrl
        var failed: Throwable? = null
        // An exception is caught on the worker thread and rethrown on the test thread; otherwise
        // it would end only the worker, and the test would go on as if the call had passed.
        thread { try { call() } catch (e: Throwable) { failed = e } }.join()
        failed?.let { throw it }
        assertEquals(shown, shadowOf(web).lastLoadedUrl)
        // By default the main looper is drained completely. A count runs exactly that many tasks,
        // which lets a test read an early answer before a later one replaces `lastLoadedUrl`. For
        // example, `page(1)` leaves `deviceListenerCallback` visible, and a following `idle()`
        // then brings `sendSuccessCallback`.
        if (tasks < 0) idle() else repeat(tasks) { shadowOf(Looper.getMainLooper()).runOneTask() }
    }

    /** The argument of the last `javascript:<callback>(...)` the screen gave the page, which defines that callback. */
    fun DeviceControlActivity.js(callback: String): String {
        val url = shadowOf(web).lastLoadedUrl
        assertTrue(url, url.startsWith("javascript:$callback(") && url.endsWith(")"))
        assertTrue(callback, html.contains("function $callback("))
        // For the URL `javascript:cb({"a":1})` and callback "cb", this strips the prefix and the
        // final parenthesis and returns `{"a":1}`.
        return url.substring("javascript:$callback(".length, url.length - 1)
    }

    /**
     * `single()` throws unless the store holds exactly one device, so every helper built on it
     * assumes a test with one device.
     */
    fun stored() = CloudStore.state.devices.single()

    /** What control entry [name] of the device reads in the cloud now. */
    fun DeviceBean.now(name: String) = readProperty(apply { devicePropList = stored().properties() }, name)
}

/** J10: the control page of a device and its `app` bridge, from the device's operation screen; then its rules. */
@RunWith(RobolectricTestRunner::class)
class DeviceControlTest {

    /**
     * Captured when the test instance is built, before any test changes it; `restoreZone` puts it
     * back, so a zone set in one test never leaks into later ones.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    @Test
    fun theOperationScreenOpensTheDevicePageWhoseBridgeControlsIt() {
        val device = ownDevice("Smart-1-122")
        // The operation screen needs both a device and a room in its extras.
        val operation = route("Device_DeviceOperationActivity") {
            putParcelable("Device", device).putParcelable("Room", RoomBean("1", "Default room"))
        }
        operation.tap(R.id.btn_setting)
        val setting = next()!!
        // The settings button only starts an intent; the test checks its target class and the
        // device it carries without launching it.
        assertEquals(DeviceSettingActivity::class.java.name, setting.component!!.className)
        assertEquals(device.devId, setting.getParcelableExtra<DeviceBean>("Device")!!.devId)
        operation.tap(R.id.btn_operation)
        // `open` launches the intent that the operation button started, and the cast requires it
        // to be the control screen.
        val control = open(next()!!) as DeviceControlActivity
        val web = control.web
        // The URL carries the model with each dash replaced by an underscore, so "Smart-1-122"
        // becomes `equipmentType=Smart_1_122`.
        assertEquals("file:///android_asset/device/index.html#/Device_Manager/Air_conditioner_view?from=android" +
            "&language=${getH5Language()}&equipmentType=Smart_1_122&deviceName=AirConditioner", shadowOf(web).lastLoadedUrl)
        // The activity registers itself as the JavaScript interface, so every bridge method the
        // tests call is a method of `DeviceControlActivity`.
        assertSame(control, shadowOf(web).getJavascriptInterface("app"))

        // What the page asks first
        control.page { getNetStatus() }
        assertTrue(JSONObject(control.js("netStatusCallback")).getBoolean("connect"))
        control.page { getDeviceConfig() }
        assertEquals(17, JSONObject(control.js("deviceConfigCallback")).getJSONObject("temperature").getJSONObject("bit").getInt("bitIndex"))
        control.page { getPEConfig() }
        assertTrue(JSONObject(control.js("PEConfigCallback")).has("f_e_waterfull"))
        control.page { getTemperatureMode() }
        assertEquals(temperatureMode.toString(), control.js("temperatureModeCallback"))
        control.page { getInitialPropList() }
        assertEquals(3408896, JSONObject(control.js("sendPropListCallback")).getInt("t_control_value"))

        // A command changes the device; the device reports its properties back to the page
        control.page(1) { getCmd("t_control_value", writeBitWithEnableBit(6, 1, 0, 1).toLong()) }
        assertEquals("open", device.now("power_on_off"))
        assertEquals(stored().properties()["t_control_value"], JSONObject(control.js("deviceListenerCallback")).getInt("t_control_value"))
        idle()
        assertEquals("", control.js("sendSuccessCallback"))
        // `getCmds` takes a JSON object of several properties and writes them in one command; both
        // the temperature and the power entries read back changed.
        control.page(1) { getCmds("{\"t_control_value\": ${writeBitWithEnableBit(17, 7, 0, 26)}, \"t_beep\": 1}") }
        assertEquals(listOf("26", "open"), listOf("temperature", "power_on_off").map { device.now(it) })
        assertEquals(1, JSONObject(control.js("deviceListenerCallback")).getInt("t_beep"))

        // The device goes off line: the screen says so and goes to a new main screen
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The log is cleared so that the last "SmartPath" entry read below can only come from the
        // offline handling.
        ShadowLog.clear()
        CloudStore.setDeviceOnline(device.devId, false)
        idle()
        assertEquals(app.getString(R.string.device_is_offline), toast())
        // If no activity intent was started, the router's last log line is used instead, and
        // either a started main screen or that exact "no activity" message passes.
        val main = next()?.component?.className ?: ShadowLog.getLogsForTag("SmartPath").last().msg
        assertTrue(main, main.endsWith(".MainActivity") || main == "no activity for path App_MainActivity")
        assertTrue(control.isFinishing)
        assertTrue(home.isFinishing)
    }

    @Test
    fun aDrinkTimerIsPendingUntilItsStartThenStartedAndCanBeCancelled() {
        val control = openControl(ownDevice("Smart-2-V1"))
        assertTrue(shadowOf(control.web).lastLoadedUrl.contains("#/Device_Manager/Refrigerator_view?"))
        // The start time is "now" shifted by `hours`. One is added to the month because `Calendar`
        // months count from zero, and `workTime` is sent as "05".
        fun start(hours: Int) = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, hours) }.run {
            val at = mapOf("year" to get(Calendar.YEAR), "month" to get(Calendar.MONTH) + 1, "day" to get(Calendar.DAY_OF_MONTH),
                "hour" to get(Calendar.HOUR_OF_DAY), "minute" to get(Calendar.MINUTE))
            control.page { startUpDrinks(JSONObject(at + ("workTime" to "05")).toString()) }
        }
        fun timer() = JSONObject(control.js("drinksTimerCallback")).getJSONObject("timer")

        start(2)
        assertEquals("", control.js("startUpDrinksSuccessCallback"))
        // The stored schedule holds `workTime` "5" without the leading zero, together with a fixed
        // property and value.
        assertEquals(listOf("1", "5", "t_work_mode", "32"), stored().schedule!!.run { listOf(status, workTime, propName, value) })
        control.page { getDrinksTimer() }
        assertEquals("1", timer().getString("status"))
        // Starting two hours in the past makes the page report status "2" while the stored status
        // stays "1", so the page computes the status from the start time.
        start(-2)
        control.page { getDrinksTimer() }
        assertEquals("2", timer().getString("status"))
        assertEquals("1", stored().schedule!!.status)
        // Only `startDate` is rewritten in the stored schedule, and the reported status goes back
        // to "1", which shows that the page reads the start date from the cloud copy.
        stored().schedule = stored().schedule!!.copy(startDate = "16.12.2026")
        control.page { getDrinksTimer() }
        assertEquals("1", timer().getString("status"))

        control.page { cancelTiming() }
        assertEquals("", control.js("cancelTimingSuccessCallback"))
        assertNull(stored().schedule)
        // With no schedule left, asking for the timer loads no new `drinksTimerCallback`; the last
        // URL is still the cancel answer.
        control.page { getDrinksTimer() }
        assertEquals("", control.js("cancelTimingSuccessCallback"))
        control.page { goBack() }
        assertTrue(control.isFinishing)
    }

    @Test
    fun theTimeZoneAnswersCompareThePhoneWithTheDevice() {
        // The zone is set before the device is provisioned. The device still reports "+08" after
        // the phone's zone changes, while the phone side follows the new default.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"))
        val control = openControl(ownDevice("Smart-21-01"))
        assertTrue(shadowOf(control.web).lastLoadedUrl.contains("#/Device_Manager/Dehumidifier_view?"))
        control.page { getTimeZone() }
        assertEquals("1", JSONObject(control.js("timeZoneCallback")).getString("timeZone"))
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        control.page { getTimeZone() }
        assertEquals("0", JSONObject(control.js("timeZoneCallback")).getString("timeZone"))
        control.page { getTimeZoneOffset() }
        val offset = JSONObject(control.js("timeZoneOffsetCallback"))
        assertEquals(listOf("EDT", "+08"), listOf(offset.getString("phone"), offset.getString("device")))
    }

    @Test
    fun commandsTheDeviceCannotTakeFailOnThePage() {
        val device = ownDevice("Smart-1-122")
        // Off line in the cloud, still on line in the list the screen was opened from
        CloudStore.setDeviceOnline(device.devId, false)
        idle()
        val control = openControl(device)
        // A single command to the offline device shows a timeout toast, while `getCmds` below
        // shows a send-failure toast; in both cases the stored value stays unchanged.
        control.page { getCmd("t_control_value", 0) }
        assertEquals(app.getString(R.string.timeout), toast())
        assertEquals("", control.js("sendFailureCallback"))
        control.page { getCmds("{\"t_control_value\": 0}") }
        assertEquals(app.getString(R.string.send_fail), toast())
        assertEquals(3408896, stored().properties()["t_control_value"])
        assertFalse(control.isFinishing)

        // Unbound meanwhile: the page gets no properties, and a command closes the screen
        deviceService.unbindDevice("", device.devId) {}
        idle()
        control.page { getInitialPropList() }
        assertEquals(app.getString(R.string.device_has_been_delete), toast())
        assertEquals("", control.js("sendFailureCallback"))
        // A command sent after the unbind finishes the screen, where the offline case above left
        // it open.
        control.page { getCmd("t_control_value", 0) }
        assertTrue(control.isFinishing)
    }
}
