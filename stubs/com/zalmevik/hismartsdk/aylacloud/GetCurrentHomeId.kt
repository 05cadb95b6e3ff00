// Stands in for the maker's cloud SDK: the signed-in account's home id, in its function form.
package com.zalmevik.hismartsdk.aylacloud

fun getCurrentHomeId(): String = currentHomeId
