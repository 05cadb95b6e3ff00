// Stands in for the maker's cloud SDK: getBriefStatus in its top-level form.
package com.zalmevik.hismartsdk.aylacloud.util

import android.content.Context
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean

fun getBriefStatus(device: DeviceBean, context: Context): String = device.getBriefStatus(context)
