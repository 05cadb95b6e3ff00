/*
 * Shows a bundled HTML device page in a WebView for demo mode, and exposes this activity to the
 * page's scripts under the name "app". The page calls the JavaScript-bridge methods to read or
 * change the in-memory property list of device. Each reply goes back by loading a "javascript:"
 * URL that calls a named page function with the result. Writes apply only while the device status
 * is ONLINE; otherwise the page gets sendFailureCallback and a toast. device must be initialised
 * before initWidgets builds the page URL from it.
 */
package com.zalmevik.account.activity

import android.graphics.Bitmap
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalmevik.account.R
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.getH5Language
import com.zalmevik.baseutils.util.goActivity
import com.zalmevik.baseutils.util.postEvent
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.hismartinternational.activity.MainActivity
import com.zalmevik.hismartsdk.aylacloud.toJson
import com.zalmevik.hismartsdk.aylacloud.util.getConfigControl
import com.zalmevik.hismartsdk.aylacloud.util.getConfigWarning
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.hismartsdk.service.device.bean.DeviceNetStatusEnum
import com.jaeger.library.StatusBarUtil

import pers.victor.ext.ActivityMgr
import pers.victor.ext.findColor

import dramelor.module.appaccount.DrameLor

class DemoModeControlActivity : BaseActivity<BasePresenter>() {
    /**
     * Stays true while the page is expected to handle Back itself; a load error clears it so that
     * the next Back closes the activity instead.
     */
    private var pageHandlesBack = true
    lateinit var device: DeviceBean

    @JavascriptInterface
    fun getNetStatus() {
        // Always reports connected, whatever the device status; the map serialises to a JSON
        // object that becomes the argument of netStatusCallback.
        val map = mapOf("connect" to true).toJson()
        runOnUiThread { mLoadUrlMethod("netStatusCallback", map) }
    }

    override fun useStatusBar() {
        StatusBarUtil.setTransparentForImageViewInFragment(this, null)
        StatusBarUtil.setLightMode(this)
    }

    /*
       configuration refresh
   */
    @JavascriptInterface
    fun configurationRefresh() {
        runOnUiThread {
            // Sends the whole current property list, the same payload a successful write sends, so
            // the page can redraw from it.
            val convertToPropList = device.devicePropList.toJson()
            mLoadUrlMethod("deviceListenerCallback", convertToPropList)
        }
    }

    @JavascriptInterface
    fun goBack() {
        finish()
    }

    /**
     * Stores the first property of the given JSON in the device's property list
     */
    @JavascriptInterface
    fun getCmdInland(json: String) {
        if (device.deviceNetStatus == DeviceNetStatusEnum.ONLINE) {
            // With Any as the value type, Gson reads numbers as Double, so {"temp":5} stores 5.0
            // rather than an Int.
            val mutableMap = Gson().fromJson<Map<String, Any>>(
                json,
                object : TypeToken<Map<String, Any>>() {}.type
            )
            runOnUiThread {
                // Only the first key of the object is stored and any others are ignored; an empty
                // object makes first() throw NoSuchElementException.
                device.devicePropList[mutableMap.keys.first()] =
                    mutableMap[mutableMap.keys.first()]!!
                loadUrlMethod("sendSuccessCallback")
            }
            postEvent(device)
        } else {
            runOnUiThread {
                loadUrlMethod("sendFailureCallback")
                showToast(getString(R.string.device_is_offline))
            }
        }
    }

    @JavascriptInterface
    fun getCmd(cmd: String, value: Long) {
        if (device.deviceNetStatus == DeviceNetStatusEnum.ONLINE) {
            runOnUiThread {
                // The Long is narrowed with toInt(), which keeps only the low 32 bits, so
                // 4294967297 is stored as 1.
                device.devicePropList[cmd] = value.toInt()
                loadUrlMethod("sendSuccessCallback")
                val convertToPropList = device.devicePropList.toJson()
                mLoadUrlMethod("deviceListenerCallback", convertToPropList)
            }
            postEvent(device)
        } else {
            runOnUiThread {
                loadUrlMethod("sendFailureCallback")
                showToast(getString(R.string.device_is_offline))
            }
        }
    }

    @JavascriptInterface
    fun getDeviceConfig() {
        runOnUiThread {
            val configControl = device.getConfigControl()
            // A null config becomes "", so the call becomes deviceConfigCallback() with no
            // argument.
            mLoadUrlMethod("deviceConfigCallback", configControl ?: "")
        }
    }

    @JavascriptInterface
    fun getPEConfig() {
        runOnUiThread {
            val configWarning = device.getConfigWarning()
            mLoadUrlMethod("PEConfigCallback", configWarning ?: "")
        }
    }

    @JavascriptInterface
    fun getInitialPropList() {
        runOnUiThread {
            val convertToPropList = device.devicePropList.toJson()
            mLoadUrlMethod("sendPropListCallback", convertToPropList)
        }
    }


    @JavascriptInterface
    fun getCmds(json: String) {
        if (device.deviceNetStatus == DeviceNetStatusEnum.ONLINE) {
            // Every entry is written, with values parsed as Long; a JSON null value makes the !!
            // below throw.
            val mutableMap = Gson().fromJson<Map<String, Long>>(
                json,
                object : TypeToken<Map<String, Long>>() {}.type
            )
            runOnUiThread {
                mutableMap.keys.forEach {
                    device.devicePropList[it] = mutableMap[it]!!
                }
                loadUrlMethod("sendSuccessCallback")
                val convertToPropList = device.devicePropList.toJson()
                mLoadUrlMethod("deviceListenerCallback", convertToPropList)
            }
            postEvent(device)
        } else {
            // Unlike the single-property writers, an offline bulk write also closes MainActivity,
            // starts the screen named "App_MainActivity" and finishes this activity.
            runOnUiThread {
                loadUrlMethod("sendFailureCallback")
                showToast(getString(R.string.device_is_offline))
                ActivityMgr.finish(MainActivity::class)
                goActivity("App_MainActivity")
                finish()
            }
        }
    }

    /**
     * Get Temperature Mode
     */
    @JavascriptInterface
    fun getTemperatureMode() {
        // The mode value from the base utilities is inserted unquoted as the callback argument.
        runOnUiThread { mLoadUrlMethod("temperatureModeCallback", com.zalmevik.baseutils.util.getTemperatureMode()) }
    }

    /**
     * The argument is inserted through its toString, so a JSON string becomes an object literal in
     * the call, for example deviceListenerCallback({"temp":5}). The WebView is looked up by id on
     * every call.
     */
    private fun mLoadUrlMethod(function: String, argument: Any) {
        val webview = findViewById<WebView>(R.id.local_webview)
        webview.loadUrl("javascript:$function($argument)")
    }

    private fun loadUrlMethod(function: String) {
        val webview = findViewById<WebView>(R.id.local_webview)
        webview.loadUrl("javascript:$function()")
    }

    override fun setListeners() {
    }

    override fun onWidgetsClick(v: View) {
    }

    override fun initWidgets() {
        DrameLor.inject(this)
        val webView = findViewById<WebView>(R.id.local_webview)
        // Registers this object so the page can reach the bridge methods above as window.app.
        webView.addJavascriptInterface(this, "app")
        webView.settings.run {
            savePassword = false
            allowFileAccess = false
            domStorageEnabled = true
            javaScriptEnabled = true
            domStorageEnabled = true
            // Lets the page's scripts open windows without a user gesture.
            javaScriptCanOpenWindowsAutomatically = true
            builtInZoomControls = false
        }

        findViewById<WebView>(R.id.local_webview).webViewClient = object : WebViewClient() {

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                // Any reported resource error, not only one for the main page, switches Back to
                // closing the activity.
                pageHandlesBack = false
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showLoadingDialog(false)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                dismissLoadingDialog()
            }
        }
        findViewById<WebView>(R.id.local_webview).run {
            setBackgroundColor(findColor(R.color.transparent))
            // The route fragment depends on devTypeName: the three refrigerator types share one
            // view and both air-conditioner types share another. Any other type throws
            // IllegalArgumentException while the screen opens. For example, Dehumidifier with
            // model "AB-12" gives
            // …/Dehumidifier_view?from=android&language=…&equipmentType=AB_12&deviceName=…&pageType=demoMode.
            // The nickname is appended without URL encoding.
            loadUrl(
                "file:///android_asset/device/index.html#/Device_Manager/" + when (device.devTypeName) {
                    "Refrigerator1" -> "Refrigerator_view"
                    "Refrigerator2" -> "Refrigerator_view"
                    "Refrigerator3" -> "Refrigerator_view"
                    "AirConditioner" -> "Air_conditioner_view"
                    "MobileAirConditioner" -> "Air_conditioner_view"
                    "Dehumidifier" -> "Dehumidifier_view"
                    else -> throw IllegalArgumentException()
                } + "?from=android&language=" + getH5Language()
                        + "&equipmentType=" + replaceLine(device.devModel)
                        + "&deviceName=" + device.devNickName
                        + "&pageType=demoMode"
            )
        }

    }

    override fun bindLayout(): Int = R.layout.activity_demo_mode_control

    override fun useTitleBar(): Boolean = false

    private fun replaceLine(str: String): String {
        // Replaces every hyphen, so "X-1-2" becomes "X_1_2".
        return str.replace('-', '_')
    }

    /**
     * Listening Back Key
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is always consumed here. While the page handles it, the page decides through
        // closeDialogCallback. Otherwise the activity finishes, and the flag is reset for the next
        // load.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pageHandlesBack) {
                loadUrlMethod("closeDialogCallback")
            } else {
                finish()
                pageHandlesBack = true
            }
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

}
