package com.zalmevik.baseutils.util

import android.text.TextUtils
import android.view.View
import java.util.Locale

/**
 * True when the current language is written right to left.
 */
fun isRtl(): Boolean = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

/**
 * The current language as a language code of Const.kt: zh_cn for simplified Chinese, zh_tw for
 * the other Chinese, else the locale's language (MultiLanguageUtil sets the locale from
 * languageType).
 */
fun getSysLanguageStatus(): String {
    val locale = Locale.getDefault()
    return when {
        locale.language != "zh" -> locale.language
        locale.country == "CN" || locale.script == "Hans" -> zh_CN
        else -> zh_TW_HK
    }
}

/**
 * The language of the bundled web pages (assets named <language>.html, and the language= query
 * parameter): the current language when the language list has it, else English.
 */
fun getH5Language(): String =
    getSysLanguageStatus().takeIf { language -> LanguageListManager.initLanguage().any { it.languageType == language } } ?: en

val h5Language: String
    @JvmName("h5Language") get() = getH5Language()
