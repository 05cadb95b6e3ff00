/*
 * Robolectric tests of sharing devices by email and of the two share lists, checked against
 * CloudStore.state.shares. share() follows a user's path: the device's settings, the share row,
 * the started share screen, the typed email, the share button and, when one is showing, the
 * confirm dialog. ShareDeviceListActivity holds two fragments in a ViewPager: page 0 lists shares
 * given to others and page 1 shares received, each in a RecyclerView with the same id. list<T>()
 * picks a list by fragment type, and row() forces a layout so its rows exist.
 */
package com.zalmevik.device

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.zalmevik.account.ScreenSteps.idle
import com.zalmevik.account.ScreenSteps.next
import com.zalmevik.account.ScreenSteps.open
import com.zalmevik.account.ScreenSteps.pull
import com.zalmevik.account.ScreenSteps.route
import com.zalmevik.account.ScreenSteps.tap
import com.zalmevik.account.ScreenSteps.toast
import com.zalmevik.account.ScreenSteps.type
import com.zalmevik.device.SettingSteps.accounts
import com.zalmevik.device.SettingSteps.addDevice
import com.zalmevik.device.SettingSteps.ann
import com.zalmevik.device.SettingSteps.bob
import com.zalmevik.device.SettingSteps.dialogTap
import com.zalmevik.device.SettingSteps.login
import com.zalmevik.device.SettingSteps.settings
import com.zalmevik.device.activity.ShareDeviceListActivity
import com.zalmevik.device.fragment.ReceiveShareListFragment
import com.zalmevik.device.fragment.ShareDeviceListFragment
import com.zalmevik.hismartsdk.aylacloud.CloudStore
import com.zalmevik.hismartsdk.aylacloud.setDeviceOnline
import com.zalmevik.hismartsdk.deviceService
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** J12: share a device by email from its settings, the lists of shares to and from others, delete shares; then the rules. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class ShareTest {
    private val state get() = CloudStore.state

    /**
     * Both fragments use share_device_rv, so the fragment type is what tells the lists apart.
     * first() throws if no fragment of T is attached, and requireView() throws before that
     * fragment's view exists.
     */
    private inline fun <reified T : Fragment> ShareDeviceListActivity.list(): RecyclerView =
        supportFragmentManager.fragments.first { it is T }.requireView().findViewById(R.id.share_device_rv)

    private fun RecyclerView.row(i: Int): View {
        idle()
        // measure(0, 0) passes UNSPECIFIED specs and layout gives a 1000×2000 frame, so the
        // RecyclerView binds its rows. Without this, findViewHolderForAdapterPosition returns null
        // and the !! throws.
        measure(0, 0)
        layout(0, 0, 1000, 2000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The share screen as the settings of [device] open it, with [email] typed and the share confirmed. */
    private fun share(device: DeviceBean, email: String) = settings(device).run {
        // run returns its last expression, the share screen from open(...).apply, so callers get
        // that screen to read its strings and state.
        tap(R.id.ll_share_device)
        open(next()!!).apply {
            type(R.id.share_email_et, email)
            tap(R.id.share_bt)
            // Some answers, such as a malformed email, leave no dialog showing, so the click is
            // skipped in that case.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.tv_positive)?.performClick()
            idle()
        }
    }

    @Test
    fun aDeviceIsSharedAndSharesToAndFromOthersAreListedOpenedAndDeleted() {
        // Bob shares his fridge with Ann before she adds her own AC. Ann thus has one share
        // received and, after share(ac, bob), one share given.
        accounts(bob)
        val fridge = addDevice("Smart-2-V1", "02")
        deviceService.shareDevice(fridge.devId, ann) {}
        login(ann)
        val ac = addDevice("Smart-1-122", "01")

        val sharing = share(ac, bob)
        assertEquals(sharing.getString(R.string.share_success), toast())
        assertTrue(sharing.isFinishing)
        // Only records Ann owns are checked, because Bob's share to her is also in state.shares.
        assertEquals(listOf(ac.devId to bob), state.shares.filter { it.owner == ann }.map { it.devId to it.receiver })

        val screen = route("ShareDeviceListActivity") as ShareDeviceListActivity
        idle()
        // Row 0 of page 0 is the AC shared to Bob, listed by its nickname and the receiver's
        // email.
        val toOthers = screen.list<ShareDeviceListFragment>().row(0)
        assertEquals("AirConditioner", toOthers.text(R.id.share_name_tv))
        assertTrue(toOthers.text(R.id.share_source_tv).endsWith(bob))

        screen.findViewById<ViewPager>(R.id.share_vp).currentItem = 1
        idle()
        val fromOthers = screen.list<ReceiveShareListFragment>().row(0)
        assertTrue(fromOthers.text(R.id.share_source_tv).contains(bob))
        // Tapping a received row starts the control screen carrying the shared fridge as "Device".
        fromOthers.performClick()
        val control = next()!!
        assertEquals("com.zalmevik.device.activity.DeviceControlActivity", control.component!!.className)
        assertEquals(fridge.devId, control.getParcelableExtra<DeviceBean>("Device")!!.devId)

        screen.findViewById<ViewPager>(R.id.share_vp).currentItem = 0
        idle()
        // Entering edit mode and selecting all must enable the delete button in the page-0
        // fragment's view.
        screen.tap(R.id.share_edit_iv)
        screen.tap(R.id.select_all_tv)
        val delete = screen.supportFragmentManager.fragments.first { it is ShareDeviceListFragment }.requireView()
            .findViewById<View>(R.id.share_delete_bt)
        assertTrue(delete.isEnabled)
        delete.performClick()
        dialogTap(R.id.tv_positive)
        assertTrue(state.shares.none { it.owner == ann })
        // Deleting on page 0 removes only shares Ann gave, so Bob's share to her is the single
        // record left. The list empties and edit mode ends, which hides cancel.
        assertEquals(1, state.shares.size)
        assertEquals(0, screen.list<ShareDeviceListFragment>().adapter!!.itemCount)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.cancel_tv).visibility)
    }

    @Test
    fun aShareNeedsAValidEmailOfAnotherAccountNotYetGranted() {
        accounts()
        val ac = addDevice("Smart-1-122", "01")
        // Each case runs on a new share screen: a malformed email, an unregistered one, the
        // signed-in account itself, then Bob twice. Only the first Bob share succeeds, so exactly
        // one share record results.
        val answers = listOf("bob@" to R.string.incorrect_email_format, "carl@example.com" to R.string.mailbox_unregistered,
            ann to R.string.device_cannot_share_give_yourself, bob to R.string.share_success, bob to R.string.share_repeat)
        for ((email, answer) in answers) {
            val screen = share(ac, email)
            // The email is the assertion's message, so a failure names the case.
            assertEquals(email, screen.getString(answer), toast())
        }
        assertEquals(1, state.shares.size)
    }

    @Test
    fun aTapOpensTheRowsOwnDeviceAndAnOfflineOneIsRefused() {
        accounts()
        val ac = addDevice("Smart-1-122", "01")
        val fridge = addDevice("Smart-2-V1", "02")
        // A fridge that reports no compartment has an empty status
        deviceService.sendControlProps(fridge.wifiId, fridge.devId, mapOf("f_room_type" to 0)) {}
        deviceService.shareDevice(ac.devId, bob) {}
        deviceService.shareDevice(fridge.devId, bob) {}
        idle()
        val screen = route("ShareDeviceListActivity") as ShareDeviceListActivity
        idle()
        val list = screen.list<ShareDeviceListFragment>()
        // In edit mode a row tap selects the row. Row 0 is the AC's share, so after delete,
        // confirm and cancel only the fridge's share is left.
        screen.tap(R.id.share_edit_iv)
        list.row(0).performClick()
        list.rootView.findViewById<View>(R.id.share_delete_bt).performClick()
        dialogTap(R.id.tv_positive)
        screen.tap(R.id.cancel_tv)
        assertEquals(1, list.adapter!!.itemCount)

        // Outside edit mode a tap starts the control screen for that row's own device.
        list.row(0).performClick()
        assertEquals(fridge.devId, next()!!.getParcelableExtra<DeviceBean>("Device")!!.devId)
        // Once the fridge is offline, its row shows the offline status and a tap only shows the
        // device_is_offline toast.
        CloudStore.setDeviceOnline(fridge.devId, false)
        idle()
        assertEquals(screen.getString(R.string.offline), list.row(0).text(R.id.share_status_tv))
        list.row(0).performClick()
        assertEquals(screen.getString(R.string.device_is_offline), toast())
    }

    @Test
    fun aListThatFailsAfterTheScreenClosedIsLeftAlone() {
        accounts()
        // The screen is built directly rather than routed, and emptying the session makes the
        // pulled refreshes fail. The screen is destroyed before idle() delivers those failures, so
        // the test passes only if handling them after destruction throws nothing.
        val screen = Robolectric.buildActivity(ShareDeviceListActivity::class.java).setup()
        idle()
        state.session = ""
        for (fragment in screen.get().supportFragmentManager.fragments) {
            fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.share_device_srl).pull()
        }
        screen.pause().stop().destroy()
        idle()
        assertTrue(screen.get().isDestroyed)
    }
}
