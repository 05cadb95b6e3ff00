package com.zalmevik.baseutils.bean

/**
 * isSelected is a constructor property, so toggling it changes equals and hashCode.
 */
data class LanguageEntity(
    val languageName: String,
    val languageType: String,
    var isSelected: Boolean = false
)
