package com.zalmevik.baseutils.util

import com.zalmevik.baseutils.bean.LanguageEntity

/**
 * The languages the app offers, each named in itself.
 */
object LanguageListManager {
    private val names = linkedMapOf(
        en to "English", ar to "العربية", bg to "Български", cs to "Čeština", da to "Dansk",
        de to "Deutsch", es to "Español", fr to "Français", hr to "Hrvatski", `it` to "Italiano",
        hu to "Magyar", nl to "Nederlands", pl to "Polski", pt to "Português", ro to "Română",
        sk to "Slovenčina", sl to "Slovenščina", sr to "Srpski", uk to "Українська", ru to "Русский",
        iw to "עברית", ja to "日本語", ko to "한국어", zh_CN to "简体中文", zh_TW_HK to "繁體中文"
    )

    /**
     * The stored languageType, or the current language while none is stored.
     */
    private val current: String
        get() = languageType.ifEmpty { getSysLanguageStatus() }

    /**
     * A new list of all languages, the current one selected.
     */
    fun initLanguage(): ArrayList<LanguageEntity> =
        names.mapTo(ArrayList()) { (type, name) -> LanguageEntity(name, type, type == current) }

    /**
     * The current language's name; English when the list does not have it.
     */
    val languageName: String
        get() = names[current] ?: names.getValue(en)
}
