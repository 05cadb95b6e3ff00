/*
 * Builds the settings screen: a push switch, the cache size with a clear action, the language
 * name, the temperature unit, and entries that open the disclaimer, sharing, version and Wi-Fi
 * module screens. onResume rereads the display values from shared properties such as pushSwitch,
 * so changes made on other screens show on return. Clicks on the eight registered views reach
 * onWidgetsClick. It matches the clicked view against fresh findViewById lookups, then edits state
 * in place, opens a dialog or popup, or navigates by route name.
 */
package com.zalmevik.hismartinternational.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.LanguageListManager
import com.zalmevik.baseutils.util.MyDataCleanManager
import com.zalmevik.baseutils.util.goActivity
import com.zalmevik.baseutils.util.h5Language
import com.zalmevik.baseutils.util.pushSwitch
import com.zalmevik.baseutils.util.temperatureMode
import com.zalmevik.baseutils.view.HiSmartDialog
import com.zalmevik.hismartinternational.R
import com.zalmevik.hismartinternational.popupwindow.TemperaturePopWindow
import com.zalmevik.hismartsdk.hismartsdk
import com.zalmevik.hismartsdk.service.hiSmartSdk.bean.LocaleCountry
import pers.victor.ext.no
import pers.victor.ext.yes
import pers.victor.dramelor.SmartPath

class SettingActivity : BaseActivity<BasePresenter>() {
    override fun bindLayout(): Int {
        return R.layout.activity_setting
    }

    override fun initWidgets() {
        setTitleBarText(R.string.setting)
        initTemperatureMode()
        // The popup is anchored to the unit label and gets an empty callback, so this screen does
        // nothing itself when a unit is picked.
        temperaturePopWindow = TemperaturePopWindow(this, findViewById(R.id.tv_temperature_mode)) {
        }
    }

    override fun onResume() {
        super.onResume()

        // This runs on every return to the screen, so the switch, cache size and language name
        // reflect changes made elsewhere, for example after the language screen opened from here
        // closes.
        findViewById<TextView>(R.id.tv_switch_display_setting).run {
            isSelected = pushSwitch
        }
        findViewById<TextView>(R.id.tv_cache_num_setting).run {
            text = MyDataCleanManager.getTotalCacheSize(this@SettingActivity)
        }

        findViewById<TextView>(R.id.tv_language_type_setting).run {
            text = LanguageListManager.languageName
        }
    }

    private fun initTemperatureMode() = findViewById<TextView>(R.id.tv_temperature_mode).run {
        // A temperatureMode of 0 shows °C and any other value shows °F; only initWidgets sets this
        // label.
        text = (temperatureMode == 0).yes { "°C" }.no { "°F" }
    }

    /**
     * Assigned in initWidgets; a temperature-row click before that would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var temperaturePopWindow: TemperaturePopWindow

    override fun setListeners() {
        click(
            findViewById(R.id.rl_disclaimer_setting),
            findViewById(R.id.ll_temperature_mode_setting),
            findViewById(R.id.ll_selection_language_setting),
            findViewById(R.id.rl_share_app),
            findViewById(R.id.ll_clear_cache_setting),
            findViewById(R.id.tv_switch_display_setting),
            findViewById(R.id.rl_app_version),

            findViewById(R.id.rl_about_wifi_module)
        )
    }

    override fun onWidgetsClick(v: View) {
        // Each branch compares v by equality to the view looked up again by id, so only the views
        // registered in setListeners can match.
        when (v) {
            findViewById<TextView>(R.id.tv_switch_display_setting) -> {
                // Flips the stored flag and mirrors it on the view's selected state; for example,
                // true becomes false and the switch shows as unselected.
                if (pushSwitch) {
                    pushSwitch = false
                    findViewById<TextView>(R.id.tv_switch_display_setting).isSelected = false
                } else {
                    pushSwitch = true
                    findViewById<TextView>(R.id.tv_switch_display_setting).isSelected = true
                }
            }

            findViewById<LinearLayout>(R.id.ll_clear_cache_setting) -> {
                HiSmartDialog.Builder(this)
                    .setMessage(getString(R.string.clear_cache_title))
                    .setPositiveButton(getString(R.string.clear_now)) {
                        // The cache is cleared and the size label recounted only when the positive
                        // button is pressed.
                        MyDataCleanManager.clearAllCache(this)
                        findViewById<TextView>(R.id.tv_cache_num_setting).run {
                            text = MyDataCleanManager.getTotalCacheSize(this@SettingActivity)
                        }
                    }.create().show()
            }

            findViewById<RelativeLayout>(R.id.rl_disclaimer_setting) -> {
                // The locale check takes an empty callback. USA opens the policy list; any other
                // country opens an HTML asset under CONDITIONS named by h5Language, so "en" gives
                // CONDITIONS/en.html.
                if (hismartsdk.getLocaleCountry { } == LocaleCountry.USA) {
                    SmartPath.from(this).toPath("Account_PolicyListActivity")
                        .putString("contentType", "policyAndCondition")
                        .go()
                } else {
                    SmartPath.from(this).toPath("Account_UserAgreementActivity")
                        .putString("title_text", getString(R.string.disclaimer))
                        .putString("url", "file:///android_asset/CONDITIONS/" + h5Language + ".html")
                        .go()
                }
            }

            findViewById<LinearLayout>(R.id.ll_selection_language_setting) -> {
                //选择语言
                goActivity(this, "App_MultilingualActivity")
            }

            findViewById<RelativeLayout>(R.id.rl_share_app) -> {
                //分享App
                goActivity(this, "App_ShareAppActivity")
            }

            findViewById<LinearLayout>(R.id.ll_temperature_mode_setting) -> {
                //选择温度单位
                temperaturePopWindow.show()
            }

            findViewById<RelativeLayout>(R.id.rl_app_version) -> {
                //版本号
                goActivity(this, "App_AppVersionActivity")
            }

            findViewById<RelativeLayout>(R.id.rl_about_wifi_module) -> {
                // The "from" extra passes this screen's name to the device-type screen.
                SmartPath.from(this).toPath("SelectDeviceTypeActivity")
                    .putString("from", "SettingActivity")
                    .go()
            }
        }
    }
}
