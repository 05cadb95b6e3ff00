/*
 * Sets process-wide state when the app starts: display names, the Common helper, a saved language
 * configuration if one exists, then the SDK with its credentials, error-level logging, a build tag
 * and a fixed locale country. It records the device's primary locale at creation and compares each
 * new configuration against it, so only a real language change clears the open screens. It also
 * offers a helper that returns a process's name for a given pid.
 */
package com.zalmevik.hismartinternational

import android.app.Activity
import android.app.Application
import android.content.res.Configuration
import android.content.res.Resources
import android.text.TextUtils
import android.util.Log
import com.zalmevik.baseutils.AppConfig
import com.zalmevik.baseutils.Common
import com.zalmevik.baseutils.util.MultiLanguageUtil
import com.zalmevik.baseutils.util.languageType
import com.zalmevik.hismartsdk.hismartsdk
import com.zalmevik.hismartsdk.service.hiSmartSdk.bean.LocaleCountry
import com.zalmevik.hismartsdk.service.hiSmartSdk.bean.LogLevel
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.util.Locale
import pers.victor.ext.ActivityMgr

class App : Application() {
    private val activities = mutableListOf<Activity>()
    /**
     * Primary system locale, read once at creation; onConfigurationChanged compares against it and
     * replaces it after each change.
     */
    private var locale: Locale = Resources.getSystem().configuration.locales[0]

    override fun onCreate() {
        super.onCreate()
        AppConfig.appName = "Hismart Home"
        AppConfig.appNameSub = "Hismart Home"
        Common.with(this)
        // MultiLanguageUtil.setConfiguration is applied only when languageType is non-empty;
        // otherwise the system language is left in place.
        if (languageType.isNotEmpty()) {
            MultiLanguageUtil.setConfiguration()
        }

        // Runs after Common.with and the language setup.
        hismartsdk.init(this, "YOUR_APP_ID", "YOUR_APP_SECRET", LogLevel.Error, getLocaleCountry(), "Release")
    }

    private fun getLocaleCountry(): LocaleCountry {
        println("BuildConfig.LocaleCountry = US")
        // Always USA, whatever the device locale; the printed text matches this fixed value.
        return LocaleCountry.USA
    }

    // Reads the process name from /proc/<pid>/cmdline
    fun getProcessName(pid: Int): String? {
        var reader: BufferedReader? = null
        return try {
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            // cmdline separates arguments with NUL bytes and has no newline, so this reads the
            // whole content as one line.
            var processName = reader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim { it <= ' ' }
            }
            processName
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            null
        } finally {
            // Close errors are only printed, so the name already read is still returned.
            try {
                if (reader != null) {
                    reader.close()
                }
            } catch (exception: IOException) {
                exception.printStackTrace()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.v("---log_langer","onConfigurationChanged=lang="+Locale.getDefault().language)
        // A locale change, not any other configuration change, finishes all activities tracked by
        // ActivityMgr.
        if (newConfig.locales[0] != locale) {
            // Storing the new locale means only the next real change counts, not repeats of the
            // same one.
            locale = newConfig.locales[0]
            ActivityMgr.finishAll()
        }

    }
    fun addActivity(activity: Activity) {
        activities += activity
    }
}
