package com.zalmevik.baseutils.util

import com.zalmevik.baseutils.Common
import java.util.Locale

object MultiLanguageUtil {
    /**
     * Applies the stored languageType to the default locale and the application's resources.
     */
    @Suppress("DEPRECATION")
    fun setConfiguration() {
        val locale = when (languageType) {
            zh_CN -> Locale.SIMPLIFIED_CHINESE
            zh_TW_HK -> Locale.TRADITIONAL_CHINESE
            else -> Locale(languageType)
        }
        Locale.setDefault(locale)
        val resources = Common.context.resources
        val configuration = resources.configuration
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}
