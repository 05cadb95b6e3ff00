// Stands in for the maker's cloud SDK internals: the application it was started with.
package com.zalmevik.hismartsdk.aylacloud

import android.app.Application

object HiSmartSdkImpl {
    lateinit var application: Application
        internal set
}
