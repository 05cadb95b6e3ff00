/*
 * Hosts a device control page bundled in the app's assets inside a WebView and connects it to the
 * device service. initWidgets picks the page from the device type, loads it with query parameters
 * and subscribes to status changes. The page then calls the @JavascriptInterface methods through
 * the "app" object to read configuration, properties, time zones and schedules, or to send control
 * values. Results go back by evaluating a named global JavaScript function, mostly wrapped in
 * runOnUiThread because bridge calls arrive off the main thread. Going offline, a deleted device,
 * or a back press with no history leaves the screen, and onDestroy removes the status listener.
 */
package com.zalmevik.device.activity

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.getH5Language
import com.zalmevik.baseutils.util.goActivity
import com.zalmevik.baseutils.util.isNetworkAvailable
import com.zalmevik.baseutils.util.log
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.device.R
import com.zalmevik.hismartinternational.activity.MainActivity
import com.zalmevik.hismartsdk.getDeviceService
import com.zalmevik.hismartsdk.aylacloud.toJson
import com.zalmevik.hismartsdk.aylacloud.util.getConfigControl
import com.zalmevik.hismartsdk.aylacloud.util.getConfigWarning
import com.zalmevik.hismartsdk.service.FailureBean
import com.zalmevik.hismartsdk.service.OnDeviceStatusChangedListener
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.hismartsdk.service.device.bean.DeviceNetStatusEnum
import com.zalmevik.hismartsdk.service.device.bean.DeviceSchedule
import com.jaeger.library.StatusBarUtil

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import kotlinx.android.synthetic.main.activity_device_control_vue.*

import org.json.JSONObject

import pers.victor.ext.ActivityMgr

import dramelor.module.appdevice.DrameLor

class DeviceControlActivity : BaseActivity<BasePresenter>() {

    /**
     * This class never assigns it, so it must be set before initWidgets reads devTypeName, or the
     * read throws UninitializedPropertyAccessException; every bridge method also reads its devId.
     */
    lateinit var device: DeviceBean
    /**
     * Kept only so onDestroy can hand the same instance back to removeDeviceStatusChangedListener.
     */
    private var deviceStatusChangedListener: OnDeviceStatusChangedListener? = null
    /**
     * Cached by getInitialPropList; stays null until that list request succeeds, or when the
     * device is no longer in the list.
     */
    internal var initialDeviceBean: DeviceBean? = null
    /**
     * Set from the page; when true, one back press pops two history entries instead of one.
     */
    var isExaminePage = false
    /**
     * Starts true and turns false once a load error is reported; onKeyDown resets it to true when
     * it finishes the screen.
     */
    private var isPageLoadOk = true
    /**
     * Short zone labels written by getTimeZone and getTimeZoneOffset; empty until one of those
     * requests succeeds.
     */
    internal var deviceTimeZone = ""
    internal var phoneTimeZone = ""

    override fun bindLayout(): Int = R.layout.activity_device_control_vue

    override fun useTitleBar(): Boolean = false

    override fun initWidgets() {

        DrameLor.inject(this)

        // Exposes this activity's @JavascriptInterface methods to the page as a global object
        // named app.
        local_webview.addJavascriptInterface(this, "app")
        // JavaScript and DOM storage are required by the page, and LOAD_NO_CACHE makes each load
        // read the files again instead of reusing cached copies.
        local_webview.settings.run {
            domStorageEnabled = true
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            //支持使用屏幕上的控件进行缩放
            builtInZoomControls = false
            cacheMode = WebSettings.LOAD_NO_CACHE
            useWideViewPort = false
            savePassword = false
        }
        local_webview.webViewClient = object : WebViewClient() {
            // The loading dialog shown here is dismissed by onPageFinished or onReceivedError,
            // whichever comes.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Log.e("devctl", "webViewClient onPageStarted")
                showLoadingDialog(false)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.e("devctl", "webViewClient onPageFinished")
                dismissLoadingDialog()
            }

            override fun onReceivedError(
                view: WebView?, request: WebResourceRequest?, error: WebResourceError?
            ) {
                // This flag changes the back key: with no history, a failed page is closed
                // directly instead of being asked to close its own dialog.
                isPageLoadOk = false
                Log.e("devctl", "webViewClient onReceivedError ${error?.description}")
                dismissLoadingDialog()
            }

        }
        // Maps the device type to a route in the page; for example "MobileAirConditioner" becomes
        // "Air_conditioner_view", and any unlisted type throws IllegalArgumentException out of
        // initWidgets.
        val pageName: String = when(device.devTypeName) {
            "Refrigerator","Refrigerator1","Refrigerator2","Refrigerator3"-> {
                "Refrigerator_view"
            }
            "Dehumidifier"-> {
                "Dehumidifier_view"
            }
            "AirConditioner","MobileAirConditioner"-> {
                "Air_conditioner_view"
            }
            else -> {
                throw  IllegalArgumentException()
            }
        }
        Log.d("devctl", "local_webview.loadUrl 1")
        // The route sits after the hash, so the query string is read by the page's router; the
        // nickname is URI-encoded so spaces or symbols cannot break the query.
        local_webview.loadUrl(
            "file:///android_asset/device/index.html#/Device_Manager/${pageName}?from=android&language=${getH5Language()}&equipmentType=${replaceLine(device.devModel)}&deviceName=${Uri.encode(device.devNickName)}"
        )

        Log.d("devctl", "local_webview.loadUrl 2")
        // The listener is registered after loadUrl returns, so status pushes can reach the page
        // even while it is still loading.
        addListener()
        Log.d("devctl", "local_webview.loadUrl 3")
    }

    /**
     * For example a model "AB-12" is passed to the page as "AB_12".
     */
    private fun replaceLine(str: String) = str.replace("-", "_")

    /**
     * Back steps through WebView history first; with no history it asks a loaded page to run
     * closeDialogCallback, and only a failed page finishes the activity. The key event is always
     * consumed.
     */
    override fun onKeyDown(keyCode: Int, keyEvent: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (local_webview.canGoBack()) {
                local_webview.goBack()
                if(isExaminePage){
                    // The second goBack skips the page that set isExaminePage, and the flag is
                    // cleared so the skip happens only once.
                    local_webview.goBack()
                    isExaminePage= false
                }
            } else {
                if(isPageLoadOk){
                    loadUrlMethod("closeDialogCallback")
                }else{
                    finish()
                    isPageLoadOk = true
                }

            }
            return true
        }
        return super.onKeyDown(keyCode, keyEvent)
    }

    override fun useStatusBar() {
        StatusBarUtil.setTransparentForImageViewInFragment(this, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun setListeners() {

    }

    override fun onWidgetsClick(v: View) {

    }

    @JavascriptInterface
    fun toWaringList() {
        showToast("跳转故障")
    }

    @JavascriptInterface
    fun setExamine(isExaminePage: Boolean) {
        this.isExaminePage = isExaminePage
    }

    @JavascriptInterface
    fun setExamine() {
        runOnUiThread { onBackPressed() }
    }

    private fun addListener() {
        // Both handlers ignore events for any other devId, so only this device's events reach the
        // page.
        deviceStatusChangedListener = getDeviceService().addDeviceStatusChangedListener {
            this.onNetStatusChanged { _, devId, deviceNetStatus ->
                if (devId == device.devId) {
                    device.deviceNetStatus = deviceNetStatus
                    // Going offline rebuilds the main screen: the existing MainActivity is
                    // finished, the main route is opened again, and this screen closes.
                    if (deviceNetStatus == DeviceNetStatusEnum.OFFLINE) {
                        showToast(getString(R.string.device_is_offline))
                        ActivityMgr.finish(MainActivity::class)
                        goActivity(this@DeviceControlActivity, "App_MainActivity")
                        finish()
                    }
                }
            }
            this.onPropertyStatusChanged { _, devId, devicePropList ->
                if (devId == device.devId) {
                    log("TAG-->", devicePropList.toJson())
                    // The changed property list is pushed to the page through the same callback
                    // that configurationRefresh uses for the cached list.
                    mLoadUrlMethod("deviceListenerCallback", devicePropList.toJson())
                }
            }
        }
    }

    //前端控制传入key和value，直接发给云端
    @JavascriptInterface
    fun getCmd(cmd: String, value: Long) {
        // The phone's network is checked first; with no network the page receives no callback,
        // only a toast is shown.
        if (!isNetworkAvailable()) {
            showToast(getString(R.string.check_network))
            return
        }
        // The cached online status is kept current by the net status listener; sending happens
        // only while it is ONLINE.
        if (device.deviceNetStatus == DeviceNetStatusEnum.ONLINE) {
            getDeviceService().sendControlProps(
                device.wifiId,
                device.devId,
                mutableMapOf(cmd to value)
            ) {
                success {
                    runOnUiThread {
                        loadUrlMethod("sendSuccessCallback")
                    }
                }
                failure {
                    when (it) {
                        // A deleted device closes the screen without notifying the page, while
                        // timeouts and other failures both report sendFailureCallback.
                        FailureBean.DEVICE_HAS_BEEN_DELETED_ERROR -> {
                            showToast(getString(R.string.device_has_been_delete))
                            finish()
                        }
                        FailureBean.NETWORK_TIMEOUT_ERROR -> {
                            runOnUiThread {
                                showToast(getString(R.string.timeout))
                                loadUrlMethod("sendFailureCallback")
                            }
                        }

                        else -> runOnUiThread {
                            showToast(getString(R.string.send_fail))
                            loadUrlMethod("sendFailureCallback")
                        }
                    }
                }
            }
        } else {
            // Offline sends the page sendFailureCallback first, then leaves for the main screen as
            // the listener does.
            runOnUiThread {
                loadUrlMethod("sendFailureCallback")
                showToast(getString(R.string.device_is_offline))
                ActivityMgr.finish(MainActivity::class)
                goActivity(this@DeviceControlActivity, "App_MainActivity")
                finish()
            }
        }
    }

    @JavascriptInterface
    fun getCmds(json: String) {
        if (!isNetworkAvailable()) {
            showToast(getString(R.string.check_network))
            return
        }
        if (device.deviceNetStatus == DeviceNetStatusEnum.ONLINE) {
            // 将字符串反序列化为一个Map对象
            val map: Map<String, Long> = Gson().fromJson(json, object : TypeToken<Map<String, Long>>() {}.type)
                // The string must be a flat JSON object of property names to whole numbers, for
                // example {"a":1,"b":0} becomes a two-entry map sent in one request.
                getDeviceService().sendControlProps(
                    device.wifiId,
                    device.devId,
                    map
                ) {
                    success {
                        runOnUiThread {
                            loadUrlMethod("sendSuccessCallback")
                        }
                    }
                    failure {
                        // Unlike getCmd, timeouts are not told apart here and get the general send
                        // failure toast.
                        if (it == FailureBean.DEVICE_HAS_BEEN_DELETED_ERROR) {
                            showToast(getString(R.string.device_has_been_delete))
                            finish()
                        } else {
                            runOnUiThread {
                                showToast(getString(R.string.send_fail))
                                loadUrlMethod("sendFailureCallback")
                            }
                        }
                    }
                }

        } else {
            runOnUiThread {
                loadUrlMethod("sendFailureCallback")
                showToast(getString(R.string.device_is_offline))
                ActivityMgr.finish(MainActivity::class)
                goActivity(this@DeviceControlActivity, "App_MainActivity")
                finish()
            }
        }
    }

    @JavascriptInterface
    fun goBack() {
        // Closes the screen outright, bypassing the onKeyDown history handling.
        finish()
    }

    @JavascriptInterface
    fun getNetStatus() {
        Log.e("devctl", "getNetStatus")
        // The result is built on the bridge thread, and only the callback is posted to the main
        // thread.
        val result = mapOf("connect" to isNetworkAvailable())
        runOnUiThread {
            Log.e("devctl", "getNetStatus 2")
            mLoadUrlMethod("netStatusCallback", result.toJson())
        }
    }

    @JavascriptInterface
    fun configurationRefresh() {
        runOnUiThread {
            // Replays the list cached by getInitialPropList; before that call succeeds, or when
            // the device was not found, it shows the deleted toast instead.
            initialDeviceBean?.let {
                mLoadUrlMethod("deviceListenerCallback", it.devicePropList.toJson())
            }
            initialDeviceBean ?: showToast(getString(R.string.device_has_been_delete))
        }
    }

    @JavascriptInterface
    fun getInitialPropList() {
        runOnUiThread {
            getDeviceService().getDeviceList {
                success {
                    // Searches the full device list for this devId; a miss leaves the cache null,
                    // which both this method and configurationRefresh treat as a deleted device.
                    initialDeviceBean = it.find { it.devId == device.devId }
                    log("Tag-->", initialDeviceBean)
                    initialDeviceBean ?: showToast(getString(R.string.device_has_been_delete))
                    initialDeviceBean?.let {
                        mLoadUrlMethod("sendPropListCallback", it.devicePropList.toJson())
                        initialDeviceBean ?: showToast(getString(R.string.device_has_been_delete))
                    }
                }
                failure {
                    runOnUiThread {
                        loadUrlMethod("getFailureCallback")
                    }
                }
            }
        }
    }

    //获取配置文件
    @JavascriptInterface
    fun getDeviceConfig() {
        Log.e("devctl", "getDeviceConfig")
        runOnUiThread {
            // A null config becomes "", so the page receives deviceConfigCallback() with no
            // argument.
            val configControl = getConfigControl(device)
            mLoadUrlMethod("deviceConfigCallback", configControl ?: "")
            Log.e("devctl", "getDeviceConfig 2")
        }
    }
    //获取配置文件
    @JavascriptInterface
    fun getPEConfig() {
        runOnUiThread {
            val peConfig = getConfigWarning(device)
            mLoadUrlMethod("PEConfigCallback", peConfig ?: "")
        }
    }

    @JavascriptInterface
    fun getTemperatureMode() {
        runOnUiThread {
            // The value from the utility is spliced in as-is, so its text must already be a valid
            // JavaScript expression.
            mLoadUrlMethod("temperatureModeCallback", com.zalmevik.baseutils.util.getTemperatureMode())
        }
    }

    @JavascriptInterface
    fun getTimeZone() {
        Log.e("devctl", "getTimeZone")
        // No callback reaches the page if the device time zone request fails.
        getDeviceService().getDeviceTimeZone(device.devId) {
            success {
                var timeZone = true
                val mPhoneTimeZone = TimeZone.getDefault();
                var mDeviceTimeZone = it.getDisplayName(true, TimeZone.SHORT);
                // Long display names are cut to three characters, for example "GMT+08:00" becomes
                // "+08", while a short name such as "UTC" is kept whole.
                if (mDeviceTimeZone.length > 5) {
                    mDeviceTimeZone = mDeviceTimeZone.substring(3, 6)
                }
                this@DeviceControlActivity.deviceTimeZone = mDeviceTimeZone
                var mPhoneTime = mPhoneTimeZone.getDisplayName(true, TimeZone.SHORT)
                if (mPhoneTime.length > 5) {
                    mPhoneTime = mPhoneTime.substring(3, 6)
                }
                this@DeviceControlActivity.phoneTimeZone = mPhoneTime
                // Zones are compared by id, so two different ids count as different even if their
                // offsets are equal; "1" means same zone, "0" different.
                if (it.id != mPhoneTimeZone.id) {
                    timeZone = false
                }
                val result = mapOf(
                    "timeZone" to if (timeZone) "1" else "0"
                )
                runOnUiThread {
                    Log.e("devctl", "getTimeZone 2")
                    mLoadUrlMethod("timeZoneCallback", result.toJson())
                }
            }
            failure {

            }
        }
    }

    //设置定时
    @JavascriptInterface
    fun startUpDrinks(param: String) {
        // Every listed key must be present, or JSONObject throws JSONException on the bridge
        // thread before any request is made.
        val jsonObject = JSONObject(param)
        val workTime = jsonObject.getString("workTime")
        val year = jsonObject.getInt("year")
        val month = jsonObject.getInt("month")
        val day = jsonObject.getInt("day")
        val hour = jsonObject.getInt("hour")
        val minute = jsonObject.getInt("minute")
        // Fields are not zero-padded, so month 3, day 5, hour 7 and minute 4 give date "Y-3-5" and
        // time "7:4"; workTime must be an integer string or toInt throws NumberFormatException.
        val deviceSchedule = DeviceSchedule(
            device.devId,
            "1",
            "$year-$month-$day",
            "$hour:$minute",
            workTime.toInt().toString(),
            "t_work_mode",
            "32"
        )
        getDeviceService().createDeviceSchedule(deviceSchedule) {
            success {
                runOnUiThread {
                    loadUrlMethod("startUpDrinksSuccessCallback")
                }
            }
            failure {
                runOnUiThread {
                    loadUrlMethod("startUpDrinksFailureCallback")
                }
            }
        }
    }

    //获取定时
    @JavascriptInterface
    fun getDrinksTimer() {
        // Only a schedule with status "1" is reported; any other status, or a failed schedule
        // request, gives the page no callback.
        getDeviceService().getDeviceSchedule(device.devId) {

            success { schedule ->
                if (schedule.status == "1") {
                    getDeviceService().getDeviceTimeZone(device.devId) {
                        success {
                            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
                            var startTimeStamp: Date = Date()
                            // The start time is read in the device's zone when it differs from the
                            // phone's, so a device one hour ahead yields an instant one hour
                            // earlier than a phone-zone reading would.
                            if (it.id != TimeZone.getDefault().id) {
                                val id = it.id ?: "UTC"
                                sdf.timeZone = TimeZone.getTimeZone(id)
                            }
                            // If parsing fails, the start is taken as not yet reached, so the
                            // schedule keeps its status.
                            try {
                                startTimeStamp = sdf.parse("${schedule.startDate} ${schedule.startTime}")
                            } catch (e: ParseException) {
                                e.printStackTrace()
                                startTimeStamp = Date(Long.MAX_VALUE)
                            }
                            // A start time that is now or in the past changes the reported status
                            // to "2"; the change is only in the copy sent to the page.
                            if (System.currentTimeMillis() >= startTimeStamp.time) {
                                schedule.status = "2"
                            }
                            runOnUiThread {
                                // The schedule JSON is wrapped as the timer field of an object
                                // literal, so the page receives {timer: ...} instead of a bare
                                // value.
                                local_webview.loadUrl("javascript:drinksTimerCallback({timer:" + schedule.toJson() + "})")
                            }
                        }
                        failure {
                            runOnUiThread {
                                local_webview.loadUrl("javascript:drinksTimerCallback({timer:" + it.toJson() + "})")
                            }
                        }
                    }

                }
            }
            failure {

            }
        }
    }

    //取消定时
    @JavascriptInterface
    fun cancelTiming() {
        // Only the devId is set on the schedule used to disable it.
        val deviceSchedule = device.devId.let { DeviceSchedule(it) }
        getDeviceService().disableDeviceSchedule(deviceSchedule) {
            success {
                loadUrlMethod("cancelTimingSuccessCallback")
            }
            failure {
                loadUrlMethod("cancelTimingFailureCallback")
            }
        }
    }

    //获取时区差值
    @JavascriptInterface
    fun getTimeZoneOffset() {
        Log.e("devctl", "getTimeZoneOffset ")
        // Reports both shortened labels, for example {"phone":"+08","device":"+01"}, and stores
        // them in the shared fields as getTimeZone does.
        getDeviceService().getDeviceTimeZone(device.devId) {
            success {
                val mPhoneTimeZone = TimeZone.getDefault();
                var mDeviceTimeZone = it.getDisplayName(true, TimeZone.SHORT);
                if (mDeviceTimeZone.length > 5) {
                    mDeviceTimeZone = mDeviceTimeZone.substring(3, 6)
                }
                this@DeviceControlActivity.deviceTimeZone = mDeviceTimeZone
                var mPhoneTime = mPhoneTimeZone.getDisplayName(true, TimeZone.SHORT)
                if (mPhoneTime.length > 5) {
                    mPhoneTime = mPhoneTime.substring(3, 6)
                }
                this@DeviceControlActivity.phoneTimeZone = mPhoneTime
                log("TimeZone :", it.toString())
                log("TimeZone :", mPhoneTimeZone.toString())
                log("TimeZone :", deviceTimeZone)
                log("TimeZone :", phoneTimeZone)
                log("TimeZone :", it.getDisplayName(true, TimeZone.SHORT))
                log("TimeZone :", mPhoneTimeZone.getDisplayName(true, TimeZone.SHORT))
                val result = mapOf(
                    "phone" to this@DeviceControlActivity.phoneTimeZone,
                    "device" to this@DeviceControlActivity.deviceTimeZone
                )
                runOnUiThread {
                    Log.e("devctl", "getTimeZoneOffset 2")
                    mLoadUrlMethod("timeZoneOffsetCallback", result.toJson())
                }
            }

            failure {

            }
        }
    }

    internal fun mLoadUrlMethod(methodName: String, parameter: Any) {
        // The parameter's text is spliced between the parentheses unquoted, so JSON text arrives
        // as a literal object and an empty string as a call with no argument; this must run on the
        // main thread.
        local_webview.loadUrl("javascript:$methodName($parameter)")
    }

    internal fun loadUrlMethod(methodName: String) {
        // Calls a JavaScript function with no arguments; the same main-thread rule applies.
        val s = "javascript = javascript:$methodName()"
        println(s)
        local_webview.loadUrl("javascript:$methodName()")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the listener stops status events from reaching this activity after it is
        // destroyed.
        deviceStatusChangedListener?.let {
            getDeviceService().removeDeviceStatusChangedListener(it)
        }
    }
}
