/*
 * Robolectric tests of the main screen, reached through the login screen. MainSteps.signIn
 * registers Ann, types her credentials and checks that login starts MainActivity, then builds that
 * activity from the started intent so its extras reach the screen; mineRow opens the Mine tab,
 * then the screen one of its rows starts. The tests cover the tab fragments, which stay attached
 * and are only shown or hidden, and the foreground flag kept in shared preferences across pause
 * and resume. They also cover the unread badge, the exit popup on Back, the dialogs the message
 * row shows for each notification setting, and a user-info event handled after the screen is
 * destroyed.
 */
package com.zalmevik.hismartinternational

import android.app.Activity
import android.app.NotificationManager
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.zalmevik.account.ScreenSteps.app
import com.zalmevik.account.ScreenSteps.idle
import com.zalmevik.account.ScreenSteps.next
import com.zalmevik.account.ScreenSteps.open
import com.zalmevik.account.ScreenSteps.route
import com.zalmevik.account.ScreenSteps.signUp
import com.zalmevik.account.ScreenSteps.tap
import com.zalmevik.account.ScreenSteps.type
import pers.victor.ext.spGetBoolean
import com.zalmevik.device.SettingSteps.addDevice
import com.zalmevik.device.fragment.DeviceFragment
import com.zalmevik.hismartinternational.activity.MainActivity
import com.zalmevik.hismartinternational.activity.SettingActivity
import com.zalmevik.hismartinternational.entity.RefreshUserInfo
import com.zalmevik.baseutils.util.nickName
import com.zalmevik.baseutils.util.postEvent
import com.zalmevik.baseutils.util.pushSwitch
import com.zalmevik.baseutils.view.HiSmartDialog
import org.robolectric.shadows.ShadowDialog
import com.zalmevik.hismartinternational.fragment.MineFragment
import com.zalmevik.hismartsdk.aylacloud.CloudStore
import com.zalmevik.hismartsdk.aylacloud.setDeviceProperties
import com.zalmevik.scene.fragment.SmartFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Steps of the main-screen tests: Ann signs in on the login screen, which opens the main screen. */
object MainSteps {
    /**
     * Registers through signUp, then drives the real login screen instead of signing in through
     * the service.
     */
    fun signIn(): ActivityController<MainActivity> {
        signUp("ann@example.com", "secret123")
        val login = route("Account_LoginActivity")
        login.type(R.id.et_account, "ann@example.com")
        login.type(R.id.et_confirm_pwd, "secret123")
        login.tap(R.id.btn_login)
        val intent = next()!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // setup() runs create, start and resume; idle() lets the screen's first loads finish
        // before tests read it.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }
    }

    /** Taps the Mine tab, then one of its rows, and opens the screen the row asks for. */
    fun MainActivity.mineRow(id: Int): Activity {
        // The Mine tab is tapped first so its rows are visible; open() builds whatever the row
        // started.
        tap(R.id.tv_tab_mine)
        tap(id)
        return open(next()!!)
    }
}

/** J7: login lands on the main screen's device tab; the tabs, the Mine badge, the foreground flag, Back. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Test
    fun loginLandsOnDevicesAndTheTabsSwitchByShowAndHide() {
        val controller = MainSteps.signIn()
        val main = controller.get()
        val intent = main.intent
        // Re-evaluated on each call, listing only the fragments that are not hidden.
        val shown = { main.supportFragmentManager.fragments.filter { !it.isHidden }.map { it.javaClass } }
        // All three tab fragments are attached from the start, and the count is still 3 after
        // switching, so tabs change by show and hide, not by replacing fragments.
        assertEquals(3, main.supportFragmentManager.fragments.size)
        assertEquals(listOf(DeviceFragment::class.java), shown())
        assertTrue(main.findViewById<View>(R.id.tv_tab_device).isSelected)
        val rooms = main.findViewById<ViewPager>(R.id.vp_device).adapter!!
        // The first page title is "All devices", followed by one per room; a new account has only
        // the default room.
        assertEquals(listOf("All devices", "Default room"), (0 until rooms.count).map { rooms.getPageTitle(it) })
        assertTrue(spGetBoolean("foreground"))

        main.tap(R.id.tv_tab_smart)
        assertEquals(listOf(SmartFragment::class.java), shown())
        main.tap(R.id.tv_tab_mine)
        assertEquals(listOf(MineFragment::class.java), shown())
        assertFalse(main.findViewById<View>(R.id.tv_tab_device).isSelected)
        assertEquals("Ann", main.findViewById<TextView>(R.id.tv_username).text.toString())
        assertEquals(3, main.supportFragmentManager.fragments.size)

        // A device's warning becomes an unread message: the Mine tab shows its badge.
        assertEquals(View.GONE, main.findViewById<View>(R.id.iv_unread_msg).visibility)
        val ac = addDevice("Smart-1-122", "01")
        // A warning property on the device gives Ann an unread message, which must show the Mine
        // tab's badge.
        CloudStore.setDeviceProperties(ac.devId, mapOf("f_e_waterfull" to 1))
        idle()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.iv_unread_msg).visibility)

        // The "foreground" preference follows the lifecycle: false after pause and stop, true
        // again after start and resume.
        controller.pause().stop()
        assertFalse(spGetBoolean("foreground"))
        controller.start().resume()
        assertTrue(spGetBoolean("foreground"))

        // Turning the phone keeps the screens open
        val system = Resources.getSystem().configuration
        // The configuration change is sent only to the application, and the screen must not
        // finish.
        app.onConfigurationChanged(Configuration(system).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertFalse(main.isFinishing)

        // The launch mode is read from the manifest entry of the component the login started.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.packageManager.getActivityInfo(intent.component!!, 0).launchMode)
        // Back only shows the exit popup; the screen finishes once the popup's exit item is
        // clicked.
        main.onBackPressed()
        val exit = shadowOf(app).latestPopupWindow
        assertTrue(exit.isShowing)
        exit.contentView.findViewById<View>(R.id.tv_exit).performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun theMessageRowAsksForSystemThenAppNotificationsFirst() {
        val main = MainSteps.signIn().get()
        // Buttons are looked up in HiSmartDialog's dialogView, so the latest dialog must be of
        // that type or the cast throws.
        val dialogButton = { id: Int -> (ShadowDialog.getLatestDialog() as HiSmartDialog).dialogView!!.findViewById<View>(id).performClick() }
        val notifications = app.getSystemService(NotificationManager::class.java)
        // With system notifications and the app's push switch both off, confirming opens the
        // system app-details settings, while declining still opens the message list.
        shadowOf(notifications).setNotificationsEnabled(false)
        pushSwitch = false
        main.tap(R.id.tv_tab_mine)
        main.tap(R.id.rl_message_center)
        dialogButton(R.id.tv_positive)
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", next()!!.action)
        main.tap(R.id.rl_message_center)
        dialogButton(R.id.tv_negative)
        assertEquals("com.zalmevik.message.activity.MessageActivity", next()!!.component!!.className)

        // With system notifications on but push off, confirming opens the app's own settings
        // screen.
        shadowOf(notifications).setNotificationsEnabled(true)
        main.tap(R.id.rl_message_center)
        dialogButton(R.id.tv_positive)
        assertEquals(SettingActivity::class.java.name, next()!!.component!!.className)

        // With both on, no dialog appears and the row opens the message list directly.
        pushSwitch = true
        main.tap(R.id.rl_message_center)
        assertEquals("com.zalmevik.message.activity.MessageActivity", next()!!.component!!.className)
    }

    @Test
    fun userInfoArrivingAfterTheMainScreenClosedIsStillKept() {
        val controller = MainSteps.signIn()
        // The nickname changes in the cloud, the refresh event is posted, and the screen is
        // destroyed before idle() lets the request finish; the stored nickName must still become
        // "Annie".
        CloudStore.state.accounts["ann@example.com"]!!.nickName = "Annie"
        postEvent(RefreshUserInfo(true))
        controller.pause().stop().destroy()
        idle()
        assertEquals("Annie", nickName)
    }
}
