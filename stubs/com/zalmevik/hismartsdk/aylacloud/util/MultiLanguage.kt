// Stands in for the maker's cloud SDK: a message key as the app's string of that name, or the key itself.
package com.zalmevik.hismartsdk.aylacloud.util

import android.content.Context

fun String.toMultiLanguage(context: Context): String {
    val id = context.resources.getIdentifier(this, "string", context.packageName)
    return if (id == 0) this else context.getString(id)
}
