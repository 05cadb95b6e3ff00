// Stands in for the maker's cloud SDK room order: the default room first, then the rooms in the order they were made.
package com.zalmevik.hismartsdk.aylacloud

import com.zalmevik.hismartsdk.service.home.bean.RoomBean

fun RoomBean.sortRule(): Int = roomId.toIntOrNull() ?: Int.MAX_VALUE
