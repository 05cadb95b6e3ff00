/*
 * Drives the settings screen reached from the Mine tab through one signed-in session, checking
 * what each row stores and which screen it starts. The ScreenSteps helpers open activities from
 * intents and return the next intent an activity started, so each row tap that starts a screen is
 * followed by next(). Stored values such as pushSwitch, temperatureMode and languageType are read
 * right after the taps that change them. At the end, three activities are built on their own to
 * show they start without closing.
 */
package com.zalmevik.hismartinternational

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalmevik.account.ScreenSteps.app
import com.zalmevik.account.ScreenSteps.idle
import com.zalmevik.account.ScreenSteps.next
import com.zalmevik.account.ScreenSteps.open
import com.zalmevik.account.ScreenSteps.tap
import com.zalmevik.baseutils.util.languageType
import com.zalmevik.baseutils.util.pushSwitch
import com.zalmevik.baseutils.util.temperatureMode
import com.zalmevik.baseutils.view.HiSmartDialog
import com.zalmevik.hismartinternational.MainSteps.mineRow
import com.zalmevik.hismartinternational.activity.AppVersionActivity
import com.zalmevik.hismartinternational.activity.CommonProblemsActivity
import com.zalmevik.hismartinternational.activity.HelpActivity
import com.zalmevik.hismartinternational.activity.UpDateActivity
import com.zalmevik.hismartinternational.activity.MainActivity
import com.zalmevik.hismartinternational.activity.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Locale

/** J20: the settings screen from the Mine tab, and the screens its rows open. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Reads a TextView's current text as a String so it can be compared with plain literals in
     * assertEquals.
     */
    private fun SettingActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun settingsRowsChangeWhatTheyStoreAndOpenTheirScreens() {
        // A 4096-byte file in the cache directory gives the cache row a known size; the expected
        // "4.10 kB" is 4096 / 1000 = 4.096 rounded to two places.
        File(app.cacheDir, "pictures.bin").writeBytes(ByteArray(4096))
        val setting = MainSteps.signIn().get().mineRow(R.id.rl_setting) as SettingActivity

        // One tap must turn off both the stored push flag and the view's selected state.
        setting.tap(R.id.tv_switch_display_setting)
        assertFalse(pushSwitch)
        assertFalse(setting.findViewById<View>(R.id.tv_switch_display_setting).isSelected)

        assertEquals("4.10 kB", setting.text(R.id.tv_cache_num_setting))
        // The positive button of the latest HiSmartDialog confirms the clear, and the row is then
        // read again as 0 B.
        setting.tap(R.id.ll_clear_cache_setting)
        (ShadowDialog.getLatestDialog() as HiSmartDialog).dialogView!!.findViewById<View>(R.id.tv_positive).performClick()
        assertEquals("0 B", setting.text(R.id.tv_cache_num_setting))

        // Celsius stored: confirming the picker as it opened keeps Celsius.
        temperatureMode = 0
        // A second SettingActivity built from the same intent reads temperatureMode when it is
        // created, so the 0 set just above shows as °C; the first instance was created before that
        // value was set.
        val celsius = open(setting.intent) as SettingActivity
        assertEquals("°C", celsius.text(R.id.tv_temperature_mode))
        celsius.tap(R.id.ll_temperature_mode_setting)
        // The temperature picker opens as a popup window; confirming it without moving it must
        // leave both the stored mode and the label unchanged.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tv_confirm_temperature_pop).performClick()
        assertEquals(0, temperatureMode)
        assertEquals("°C", celsius.text(R.id.tv_temperature_mode))

        setting.tap(R.id.ll_selection_language_setting)
        val languages = open(next()!!)
        val list = languages.findViewById<RecyclerView>(R.id.rv_multilingual)
        // The list is measured and laid out by hand at 1000 by 5000 pixels so that its rows exist
        // as children before they are searched for the Deutsch entry.
        list.measure(0, 0); list.layout(0, 0, 1000, 5000)
        val deutsch = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_multilingual_item).text == "Deutsch" }
        // Choosing Deutsch and confirming with the title bar's right button stores "de", sets the
        // default Locale, and starts MainActivity with FLAG_ACTIVITY_CLEAR_TASK.
        deutsch.findViewById<View>(R.id.ll_container).performClick()
        languages.tap(R.id.base_title_right)
        assertEquals("de", languageType)
        assertEquals("de", Locale.getDefault().language)
        val restart = next()!!
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        // The and-mask tests only the clear-task bit; other flags may be set alongside it.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)

        setting.tap(R.id.rl_share_app)
        val share = open(next()!!)
        share.tap(R.id.btn_android_copy_link)
        // The copy-link button puts the link on the system clipboard; only the prefix of the
        // clip's first item is checked.
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertTrue(clip.getItemAt(0).text.startsWith("https://play.google.com/"))

        setting.tap(R.id.rl_app_version)
        assertTrue(open(next()!!) is AppVersionActivity)
        setting.tap(R.id.rl_about_wifi_module)
        val types = next()!!
        // The Wi-Fi module row starts an activity of another module by its class name, passing
        // "from" set to "SettingActivity".
        assertEquals("com.zalmevik.device.activity.SelectDeviceTypeActivity", types.component!!.className)
        assertEquals("SettingActivity", types.getStringExtra("from"))
        // Opening it only shows that the started screen comes up; the three activities after it
        // are built alone, and each must not be finishing after setup.
        open(types)

        // Screens nothing routes to still open.
        listOf(HelpActivity::class.java, CommonProblemsActivity::class.java, UpDateActivity::class.java)
            .forEach { assertFalse(Robolectric.buildActivity(it).setup().get().isFinishing) }
    }
}
