// Stands in for the maker's cloud SDK room order, in its top-level form.
package com.zalmevik.hismartsdk.aylacloud

import com.zalmevik.hismartsdk.service.home.bean.RoomBean

fun sortRule(room: RoomBean): Int = room.sortRule()
