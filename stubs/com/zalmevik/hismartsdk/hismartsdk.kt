// Stands in for the maker's cloud SDK entry point: a local stand-in cloud that keeps the app's data on this machine.
package com.zalmevik.hismartsdk

import android.app.Application
import com.zalmevik.hismartsdk.aylacloud.CloudStore
import com.zalmevik.hismartsdk.aylacloud.HiSmartSdkImpl
import com.zalmevik.hismartsdk.service.DeviceService
import com.zalmevik.hismartsdk.service.MessageService
import com.zalmevik.hismartsdk.service.hiSmartSdk.bean.LocaleCountry
import com.zalmevik.hismartsdk.service.hiSmartSdk.bean.LogLevel

object hismartsdk {

    private var country = LocaleCountry.USA

    /** Must run first (App.onCreate): it opens the stand-in's stored state for this install. */
    fun init(app: Application, appId: String, appSecret: String, logLevel: LogLevel, country: LocaleCountry, env: String) {
        HiSmartSdkImpl.application = app
        this.country = country
        CloudStore.open(app)
        DeviceService.forgetListeners()
        MessageService.forgetListeners()
    }

    /** The country given to [init]. */
    fun getLocaleCountry(cb: (LocaleCountry) -> Unit = {}): LocaleCountry {
        cb(country)
        return country
    }
}
