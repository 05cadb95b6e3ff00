// Stands in for the maker's cloud SDK JSON helper.
package com.zalmevik.hismartsdk.aylacloud

import com.google.gson.Gson

fun Any.toJson(): String = Gson().toJson(this)
