/*
 * Drives adding a device over Wi-Fi with AddDeviceSteps, which builds on ScreenSteps. The helpers
 * sign an account in, fake the phone's scan results, permissions, location and connectivity
 * through Robolectric shadows, and walk from the type list to the guide, the device access-point
 * list, the home Wi-Fi list and then the password and name dialogs. The tests check the outcome
 * through deviceService, hiddenDeviceList and the saved Wi-Fi passwords. phoneReady and air must
 * run before the guide's checks and lists read them, and every tap idles the main looper so
 * started intents and dialogs exist for the next step.
 */
package com.zalmevik.device

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import com.zalmevik.account.ScreenSteps.app
import com.zalmevik.account.ScreenSteps.idle
import com.zalmevik.account.ScreenSteps.next
import com.zalmevik.account.ScreenSteps.open
import com.zalmevik.account.ScreenSteps.pull
import com.zalmevik.account.ScreenSteps.route
import com.zalmevik.account.ScreenSteps.signUp
import com.zalmevik.account.ScreenSteps.tap
import com.zalmevik.account.ScreenSteps.toast
import com.zalmevik.baseutils.util.encode
import com.zalmevik.baseutils.util.hiddenDeviceList
import com.zalmevik.hismartinternational.activity.MainActivity
import com.zalmevik.hismartsdk.accountService
import com.zalmevik.hismartsdk.aylacloud.CloudStore
import com.zalmevik.hismartsdk.deviceService
import com.zalmevik.hismartsdk.homeService
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.hismartsdk.service.home.bean.RoomBean
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.util.ReflectionHelpers
import pers.victor.ext.spGetString

/** Steps of adding a device over Wi-Fi: the phone's state, the lists, the dialogs. */
object AddDeviceSteps {
    /**
     * The first account signedIn uses, and the test that needs a second account signs one up
     * itself.
     */
    const val EMAIL = "ann@example.com"

    fun signedIn() {
        // The account is activated before logging in, so the login has a confirmed account to use.
        signUp(EMAIL, "secret123")
        accountService.login(EMAIL, "secret123") {}
        idle()
    }

    /** What the phone's Wi-Fi scan sees: access point name to its capabilities. */
    fun air(vararg aps: Pair<String, String>) {
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Wi-Fi is switched on before the scan results are set. Each access point gets its list
        // index appended as the last BSSID digit, with a fixed signal level and frequency.
        wifi.isWifiEnabled = true
        shadowOf(wifi).setScanResults(aps.mapIndexed { i, (ssid, caps) ->
            ShadowScanResult.newInstance(ssid, "a4:c1:38:00:00:0$i", caps, -50, 2412)
        })
    }

    /** Permissions granted, location on, the phone on a Wi-Fi network with internet. */
    fun phoneReady(validated: Boolean = true) {
        // Without these grants the guide asks for location permission, as the second test shows.
        shadowOf(app).grantPermissions(
            Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE
        )
        // Only the network provider is enabled here, and the second test switches providers
        // itself.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // One connected Wi-Fi network is both the Wi-Fi entry and the active network.
        val wifi = ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
        )
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi)
        shadowOf(cm).setActiveNetworkInfo(wifi)
        val caps = ShadowNetworkCapabilities.newInstance()
        // Leaving VALIDATED out makes the Wi-Fi look connected without internet, and the guide
        // answers that with check_network.
        if (validated) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // as on a phone, each network has its type's name (the shadow's have none)
        for (info in cm.allNetworkInfo) ReflectionHelpers.setField(info, "mTypeName", if (info.type == ConnectivityManager.TYPE_WIFI) "WIFI" else "MOBILE")
    }

    /** From the type list (route as the device tab's "+"), type [row], the guide and its first access point to the Wi-Fi list. */
    fun toWifiList(row: Int): Activity {
        // The index counts rows in the type list's order, for example 0 for Air conditioner and 3
        // for Refrigerator.
        route("SelectDeviceTypeActivity").list(R.id.select_type_rv).tapRow(row)
        return open(next()!!).guideToWifiList()
    }

    fun Activity.guideToWifiList(): Activity {
        tap(R.id.guide_next_bt)
        // The access-point list is idled so it fills before its title-right tap moves on, with no
        // row tapped.
        open(next()!!).also { idle() }.tapTitleRight()
        return open(next()!!).also { idle() }
    }

    /** Picks home network [ssid] and opens the password dialog. */
    fun Activity.pickNetwork(ssid: String): EditText {
        val rv = list(R.id.select_wifi_rv)
        // The row is found by its shown name, so the test does not depend on the scan order.
        rv.tapRow(rv.names(R.id.wifi_name_tv).indexOf(ssid))
        tapTitleRight()
        // Returns the password field so a test can check a prefilled password before answering.
        return ShadowDialog.getLatestDialog().findViewById(R.id.et_content)
    }

    fun Activity.list(id: Int) = findViewById<RecyclerView>(id)

    fun RecyclerView.names(id: Int) =
        (0 until adapter!!.itemCount).map { findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(id).text.toString() }

    fun RecyclerView.tapRow(i: Int) {
        findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        idle()
    }

    fun Activity.title() = findViewById<TextView>(com.zalmevik.baseutils.R.id.base_title_text).text.toString()

    fun Activity.tapTitleRight() = tap(com.zalmevik.baseutils.R.id.base_title_right)

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Types into the dialog on top and taps its OK. */
    fun answerDialog(text: String? = null) {
        val dialog = ShadowDialog.getLatestDialog()
        // A null text leaves the field as it is, so a prefilled password or a suggested name is
        // accepted unchanged.
        if (text != null) dialog.findViewById<EditText>(R.id.et_content).setText(text)
        dialog.findViewById<View>(R.id.tv_positive).performClick()
        idle()
    }

    fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    fun devices(): List<DeviceBean> {
        var list = emptyList<DeviceBean>()
        // The list is assigned only on success, and idle lets the callback run, so a failure
        // returns the empty list.
        deviceService.getDeviceList { success { list = it } }
        idle()
        return list
    }
}

/** J9: add a device over Wi-Fi from the type list to the device list; then the gates, failures and rules on the way. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class AddDeviceTest {

    @Test
    fun aDeviceIsAddedOverWifiIntoTheChosenRoomWithItsName() = with(AddDeviceSteps) {
        signedIn()
        // Adds a second room so the room picker has "Kitchen" after "Default room".
        homeService.saveRoom(RoomBean("", "Kitchen")) {}
        phoneReady()
        // The two "Smart-" access points are expected in the device list, and "Home" and
        // "Neighbour" in the home Wi-Fi list.
        air("Smart-1-122_4F2A" to "[ESS]", "Smart-1-122_5B3C" to "[ESS]", "Home" to "[WPA2-PSK-CCMP][ESS]", "Neighbour" to "[WPA2-PSK-CCMP][ESS]")
        // Starts with two entries, and after binding only "VD1" is expected to remain.
        hiddenDeviceList = """["VDA4C138000001","VD1"]"""

        val types = route("SelectDeviceTypeActivity")
        assertEquals("Add device", types.title())
        assertEquals(listOf("Air conditioner", "Mobile air conditioner", "Dehumidifier", "Refrigerator"),
            types.list(R.id.select_type_rv).names(R.id.device_type_name_tv))
        types.list(R.id.select_type_rv).tapRow(0)
        val guide = open(next()!!)
        idle()
        assertEquals("Add Air conditioner", guide.title())
        assertEquals("Default room", guide.text(R.id.room_name_tv))
        guide.tap(R.id.select_room_rl)
        // The picker was started for result, and the result is later handed back by hand with
        // receiveResult because each screen here is built separately.
        val forRoom = shadowOf(guide).nextStartedActivityForResult
        val rooms = open(forRoom.intent)
        idle()
        assertEquals(listOf("Default room", "Kitchen"), rooms.list(R.id.select_room_rv).names(R.id.room_name_tv))
        // A refresh done with the session cleared still leaves both rooms shown.
        CloudStore.state.session = ""
        rooms.findViewById<SwipeRefreshLayout>(R.id.select_device_room_srl).pull()
        idle()
        CloudStore.state.session = EMAIL
        assertEquals(listOf("Default room", "Kitchen"), rooms.list(R.id.select_room_rv).names(R.id.room_name_tv))
        rooms.list(R.id.select_room_rv).tapRow(1)
        rooms.tapTitleRight()
        shadowOf(guide).receiveResult(forRoom.intent, shadowOf(rooms).resultCode, shadowOf(rooms).resultIntent)
        assertEquals("Kitchen", guide.text(R.id.room_name_tv))
        assertNotNull(guide.findViewById<LottieAnimationView>(R.id.add_dev_lav).composition)

        guide.tap(R.id.guide_next_bt)
        val aps = open(next()!!)
        idle()
        assertEquals(listOf("Smart-1-122_4F2A", "Smart-1-122_5B3C"), aps.list(R.id.select_device_rv).names(R.id.wifi_name_tv))
        aps.list(R.id.select_device_rv).tapRow(1)
        // The refresh comes after row 1 was picked, and the Wi-Fi screen still receives that
        // access point's SSID.
        aps.tap(R.id.ll_refresh)
        aps.tapTitleRight()
        val wifi = open(next()!!)
        assertEquals("Smart-1-122_5B3C", wifi.intent.getStringExtra("deviceSSID"))
        idle()
        assertEquals(listOf("Home", "Neighbour"), wifi.list(R.id.select_wifi_rv).names(R.id.wifi_name_tv))
        // No password is saved for Home yet, so the dialog opens empty.
        assertEquals("", wifi.pickNetwork("Home").text.toString())
        answerDialog("homepass1")
        // After the password, the naming dialog suggests the type name followed by 1.
        assertEquals("Air conditioner 1", dialogText(R.id.et_content))
        answerDialog("Living AC")

        assertEquals(MainActivity::class.java.name, next()!!.component!!.className)
        val d = devices().single()
        assertEquals(listOf("Living AC", "Kitchen", "Smart-1", "ONLINE"), listOf(d.devNickName, d.roomName, d.devTypeCode, d.deviceNetStatus.name))
        assertEquals("""["VD1"]""", hiddenDeviceList)
        // The Home password is saved encoded under its SSID in the JSON kept as "wifiSSID", and a
        // later test sees it offered again.
        assertEquals("homepass1".encode(), JSONObject(spGetString("wifiSSID")).getString("Home"))
    }

    @Test
    fun theGuideGoesOnOnlyWithPermissionLocationAndAWifiWithInternet() = with(AddDeviceSteps) {
        signedIn()
        // Gives the home's single room a known id, which the guide later passes on as "roomId".
        CloudStore.state.home().rooms.single().roomId = "9"
        air("Smart-21-01_77" to "[ESS]", "Home" to "[ESS]")
        route("SelectDeviceTypeActivity").list(R.id.select_type_rv).tapRow(2)
        val guideIntent = next()!!
        // No permissions have been granted yet, so opening the guide requests location, and Next
        // shows the no-location dialog.
        val refused = open(guideIntent)
        assertTrue(shadowOf(refused).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        refused.tap(R.id.guide_next_bt)
        assertEquals(app.getString(R.string.no_location_toast), dialogText(R.id.tv_message))

        // Permissions and Wi-Fi are now set, but there is no internet and location is off, so the
        // checks answer in order: location, then network.
        phoneReady(validated = false)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).forEach { shadowOf(lm).setProviderEnabled(it, false) }
        val guide = open(guideIntent)
        assertEquals("Add Dehumidifier", guide.title())
        guide.tap(R.id.guide_next_bt)
        assertEquals(app.getString(R.string.open_location_service), toast())
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        guide.tap(R.id.guide_next_bt)
        assertEquals(app.getString(R.string.check_network), toast())
        phoneReady()
        guide.tap(R.id.guide_next_bt)
        val ssid = next()!!
        // Once everything is ready, Next passes the room id, the type name and the type code as
        // extras.
        assertEquals(listOf("9", "Dehumidifier", "Smart-21"), listOf("roomId", "deviceName", "deviceTypeCode").map { ssid.getStringExtra(it) })
    }

    @Test
    fun aRefusedNetworkOpensTheFailurePageWhoseBackReturnsToTheGuide() = with(AddDeviceSteps) {
        signedIn()
        phoneReady()
        air("Smart-2-V1_0001" to "[ESS]", "Home" to "[WPA2-PSK-CCMP][ESS]")
        val wifi = toWifiList(3)
        wifi.pickNetwork("Home")
        answerDialog("abc")
        // "abc" fails the password format check, and the same dialog is answered again below.
        assertEquals(app.getString(R.string.password_format_error), toast())
        answerDialog("")
        // An empty password passes the format check but binding fails: the Wi-Fi list finishes and
        // the failure page opens.
        assertEquals(app.getString(R.string.binding_failure_toast7), toast())
        assertTrue(wifi.isFinishing)
        val failure = open(next()!!)
        assertEquals(app.getString(R.string.binding_failed), failure.text(R.id.clues_tv))
        assertTrue(devices().isEmpty())

        // Back on the failure page opens the guide for the same type at its first step and
        // finishes the failure page.
        failure.tap(com.zalmevik.baseutils.R.id.base_title_left)
        val guide = open(next()!!)
        idle()
        assertEquals("Add Refrigerator", guide.title())
        assertEquals(app.getString(R.string.f_config_guide), guide.text(R.id.first_tv))
        assertTrue(failure.isFinishing)
        guide.guideToWifiList().pickNetwork("Home")
        answerDialog("homepass1")
        // Accepts the suggested name, and the device also gets t_outlook_type set to 1.
        answerDialog()
        val fridge = devices().single()
        assertEquals(listOf("Refrigerator 1", 1), listOf(fridge.devNickName, fridge.devicePropList["t_outlook_type"]))
    }

    @Test
    fun anotherAccountsDeviceIsNotBoundAndTheSavedPasswordIsOffered() = with(AddDeviceSteps) {
        signedIn()
        phoneReady()
        air("Smart-56-1_0A" to "[ESS]", "Home" to "[WPA2-PSK-CCMP][ESS]")
        toWifiList(1).pickNetwork("Home")
        answerDialog("homepass1")
        // This type's suggestion has no space before its number.
        assertEquals("Mobile air conditioner1", dialogText(R.id.et_content))
        answerDialog()
        assertEquals(listOf("Mobile air conditioner1", "Default room"), devices().single().run { listOf(devNickName, roomName) })
        // A second account signs in while the device stays bound to the first account.
        signUp("bob@example.com", "secret456")
        accountService.login("bob@example.com", "secret456") {}
        idle()

        val wifi = toWifiList(1)
        // The password saved by the earlier binding is offered for Home.
        assertEquals("homepass1", wifi.pickNetwork("Home").text.toString())
        answerDialog()
        assertEquals(app.getString(R.string.binding_failure_toast9), toast())
        // Binding a device that another account owns fails with toast9, and the started screen
        // gets flag "2".
        assertEquals("2", next()!!.getStringExtra("flag"))
        assertTrue(devices().isEmpty())
    }

    @Test
    fun cancellingTheBindingReturnsToTheGuideOfThatType() = with(AddDeviceSteps) {
        signedIn()
        phoneReady()
        air("Smart-1-122_4F2A" to "[ESS]", "Cafe" to "[ESS]")
        val wifi = toWifiList(0)
        wifi.pickNetwork("Cafe")
        // OK with the field left empty on an open network shows the binding dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_positive).performClick()
        val binding = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.binding_device), binding.findViewById<TextView>(R.id.content_tv).text.toString())
        // Closing the binding dialog returns to the guide for that type, finishes the Wi-Fi list
        // and binds nothing.
        binding.findViewById<View>(R.id.close_loading_iv).performClick()
        val guide = open(next()!!)
        idle()
        assertEquals("Add Air conditioner", guide.title())
        assertTrue(wifi.isFinishing)
        assertFalse(binding.isShowing)
        assertNull(next())
        assertTrue(devices().isEmpty())
    }

    @Test
    fun fromSettingsTheTypesOpenTheWifiModulePages() = with(AddDeviceSteps) {
        // Setting the "from" extra to "SettingActivity" turns the type list into the Wi-Fi module
        // help list.
        val types = route("SelectDeviceTypeActivity") { putString("from", "SettingActivity") }
        assertEquals("About the Wi-Fi module", types.title())
        types.list(R.id.select_type_rv).tapRow(2)
        val page = open(next()!!)
        assertEquals("Dehumidifier", page.title())
        // The help page is a bundled asset with a route per type, plus the platform and the
        // language in its query.
        assertEquals("file:///android_asset/wifiSpecification/index.html#/About_Wifi/dehumidifer_wifi?from=android&language=en",
            shadowOf(page.findViewById<WebView>(R.id.local_webview)).lastLoadedUrl)
    }
}
