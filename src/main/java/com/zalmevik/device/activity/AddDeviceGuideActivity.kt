/*
 * Shows the first step of adding a device. Instruction text and a looping Lottie animation are
 * picked by system language and device type code. A default room is preselected from the home
 * service. Moving on to SSID selection is allowed only when permissions are granted, a location
 * provider is on and Wi‑Fi is validated. initWidgets loads the room list and requests permissions,
 * and their callbacks fill isPermissionGranted, roomId and roomName. onWidgetsClick later reads
 * these, and a room picked in SelectDeviceRoomActivity overwrites roomId and roomName through
 * onActivityResult. The animation plays in onResume and is cancelled in onStop.
 */
package com.zalmevik.device.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.getSysLanguageStatus
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.baseutils.view.HiSmartDialog
import com.zalmevik.hismartsdk.getHomeService

import pers.victor.ext.visiable

import dramelor.module.appdevice.DrameLor
import com.zalmevik.device.R

class AddDeviceGuideActivity : BaseActivity<BasePresenter>() {
    /**
     * Neither this nor deviceTypeCode is assigned anywhere in this class, yet both are read in
     * initWidgets right after DrameLor.inject, so they must be set by then or the read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var deviceName: String
    lateinit var deviceTypeCode: String
    private lateinit var brand: String
    private lateinit var locationManager: LocationManager
    private var isPermissionGranted = false
    /**
     * Sent to the next screen as is when no default room was found and none was picked.
     */
    private var roomId = "1"
    private var roomName = ""

    override fun initWidgets() {
        // Runs first because the title and the device-type branch below read deviceName and
        // deviceTypeCode.
        DrameLor.inject(this)
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        getRoomList()
        brand = Build.BRAND
        requestPermissions()
        setTitleBarText("${getString(R.string.add)} $deviceName")
        findViewById<LinearLayout>(R.id.first_ll).visiable()
        // Only the four codes below set a text and an asset name, and any other code leaves both
        // untouched.
        var guideJsonName = ""
        // "zh_cn" and "zh_tw" share the zh assets, and every other language gets the en ones. For
        // example, "zh_tw" with "Smart-56" loads "Smart-56-zh-Hans-guideImage.json".
        when (getSysLanguageStatus()) {
            "zh_cn", "zh_tw" -> {
                when (deviceTypeCode) {
                    "Smart-1" -> {
                        findViewById<TextView>(R.id.first_tv).text = getString(R.string.air_conditioner_guide)
                        guideJsonName = "air_conditioner_zh.json"
                    }
                    "Smart-2" -> {
                        findViewById<TextView>(R.id.first_tv).text = getString(R.string.f_config_guide)
                        guideJsonName ="refrigerator_zh.json"
                    }
                    "Smart-21" -> {
                        findViewById<TextView>(R.id.first_tv).text = getString(R.string.dehumidifier_guide)
                        guideJsonName = "dehumidifier_zh.json"
                    }
                    "Smart-56" -> {
                        findViewById<TextView>(R.id.first_tv).text = getString(R.string.mobile_air_conditioner_guide)
                        guideJsonName = "Smart-56-zh-Hans-guideImage.json"
                    }
                }
            }
            else -> {
                when (deviceTypeCode) {
                    "Smart-1" -> {
                        findViewById<TextView>(R.id.first_tv).text = getString(R.string.air_conditioner_guide)
                        guideJsonName = "air_conditioner_en.json"
                    }
                    "Smart-2" -> {
                        findViewById<TextView>(R.id.first_tv).text = getString(R.string.f_config_guide)
                        guideJsonName ="refrigerator_en.json"
                    }
                    "Smart-21" -> {
                        findViewById<TextView>(R.id.first_tv).text = getString(R.string.dehumidifier_guide)
                        guideJsonName = "dehumidifier_en.json"
                    }
                    "Smart-56" -> {
                        findViewById<TextView>(R.id.first_tv).text = getString(R.string.mobile_air_conditioner_guide)
                        guideJsonName = "Smart-56-en-guideImage.json"
                    }
                }
            }
        }
        // The composition loads asynchronously, so setComposition may run after the scale, layer
        // and loop settings below.
        LottieComposition.Factory.fromAssetFileName(this, guideJsonName) {
            findViewById<LottieAnimationView>(R.id.add_dev_lav).setComposition(it!!)
        }
        // The width test comes first, so a 1440x3040 screen takes this branch and also gets the
        // 700 px minimum text height. A 1080x2340 screen takes only the tall branch.
        if (isWideScreen()) {
            findViewById<LottieAnimationView>(R.id.add_dev_lav).scaleX = 1.1F
            findViewById<LinearLayout>(R.id.guide_text_min_ll).minimumHeight = 700
            findViewById<LottieAnimationView>(R.id.add_dev_lav).scaleType = ImageView.ScaleType.CENTER_INSIDE
        } else if (isTallScreen()) {
            findViewById<LottieAnimationView>(R.id.add_dev_lav).scaleX = 1.1F
            findViewById<LottieAnimationView>(R.id.add_dev_lav).scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
        // Paired with onStop, which sets the layer type back to NONE.
        findViewById<LottieAnimationView>(R.id.add_dev_lav).setLayerType(View.LAYER_TYPE_HARDWARE, null)
        findViewById<LottieAnimationView>(R.id.add_dev_lav).loop(true)
    }

    private fun requestPermissions() {
        // isPermissionGranted stays false until the success callback runs. A tap on next before the grant
        // therefore opens the settings dialog.
        requestPermission(
            arrayOf(
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE
            ),
            success = {
                isPermissionGranted = true
            },
            reject = {
                isPermissionGranted = false
                showToast(it)
            }
        )
    }


    override fun bindLayout(): Int {
        return R.layout.activity_add_devcie_guide
    }

    override fun setListeners() {
        // onWidgetsClick tells these two views apart by comparing them with fresh findViewById
        // results.
        val views = arrayOf(
            findViewById<Button>(R.id.guide_next_bt),
            findViewById<RelativeLayout>(R.id.select_room_rl)
        )
        click(*views)
    }

    /**
     * The next button checks, in order, the permission flag, then location services, then the
     * network. Only the first failing check gives feedback, and navigation happens only if all
     * three pass.
     */
    override fun onWidgetsClick(v: View) {
        if (v == findViewById<Button>(R.id.guide_next_bt)) {
            if (isPermissionGranted) {
                if (isLocationServiceEnable()) {
                    // checkNet returns true when there is no validated Wi‑Fi, so true means show
                    // the network toast.
                    if (checkNet()) {
                        showToast(getString(R.string.check_network))
                    } else {
                        DrameLor.from(this)
                            .toSelectDeviceSSIDActivity()
                            .setRoomId(roomId)
                            .setDeviceName(deviceName)
                            .setDeviceTypeCode(deviceTypeCode)
                            .go()
                    }
                } else {
                    showToast(getString(R.string.open_location_service))
                }
            } else {
                // Shown both before the permission callback arrives and after a rejection.
                showDialog(getString(R.string.no_location_toast))
            }
        } else if (v == findViewById<RelativeLayout>(R.id.select_room_rl)) {
            // Passes the current selection so the picker can mark it.
            startActivityForResult(
                Intent(this, SelectDeviceRoomActivity::class.java)
                    .putExtra("roomId", roomId)
                    .putExtra("roomName", roomName),
                200
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Tests resultCode, not requestCode, so only a result set with code 200 updates the room.
        // If data or an extra is missing, toString stores the text "null".
        if (resultCode == 200) {
            roomId = data?.getStringExtra("roomId").toString()
            roomName = data?.getStringExtra("roomName").toString()
            findViewById<TextView>(R.id.room_name_tv).text = roomName
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, balancing the cancel in onStop.
        findViewById<LottieAnimationView>(R.id.add_dev_lav).playAnimation()
    }

    override fun onStop() {
        super.onStop()
        findViewById<LottieAnimationView>(R.id.add_dev_lav).cancelAnimation()
        findViewById<LottieAnimationView>(R.id.add_dev_lav).setLayerType(View.LAYER_TYPE_NONE, null)
    }

    /**
     * The negative button runs an empty block, and the positive one opens the top-level system
     * Settings screen rather than a specific permission page.
     */
    private fun showDialog(content: String) {
        HiSmartDialog.Builder(this).setMessage(content)
            .setNegativeButton(
                getString(R.string.cancel)) {}
            .setPositiveButton(
                getString(R.string.go_setting)) {
                    val intent = Intent(Settings.ACTION_SETTINGS)
                    startActivity(intent)
                }.create()
            .show()
    }

    /**
     * Reads the current display metrics in pixels on each call and compares them with a fixed
     * threshold.
     */
    private fun isWideScreen(): Boolean {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val width = dm.widthPixels
        return width >= 1440
    }

    private fun isTallScreen(): Boolean {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val height = dm.heightPixels
        return height >= 2000
    }

    private fun getRoomList(){
        // Every outcome of the request dismisses this dialog.
        showLoadingDialog(false)
        getHomeService().getRoomList{
            success { it ->
                dismissLoadingDialog()
                // Uses the first room whose defaultRoom is not "0". If none matches, the label is
                // cleared, roomName stays empty and roomId stays "1" until a room is picked.
                it.find { it.defaultRoom != "0" }.apply {
                    findViewById<TextView>(R.id.room_name_tv).text = this?.roomName
                    if(this != null)this@AddDeviceGuideActivity.roomName = this.roomName
                    if(this != null)this@AddDeviceGuideActivity.roomId = this.roomId
                }
            }
            failure {
                dismissLoadingDialog()
            }
        }
    }

    /**
     * Either the GPS or the network provider is enough.
     */
    private fun isLocationServiceEnable(): Boolean {
        val isOpenGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val isOpenNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return (isOpenGps || isOpenNetwork)
    }

    /**
     * Returns false only when a WIFI entry is CONNECTED and the active network is validated.
     * Otherwise it returns true. For example, with Wi‑Fi disconnected and mobile data validated,
     * no WIFI entry is connected, so the result is true and the user sees the toast.
     */
    fun checkNet(): Boolean {
        val connectivityManager: ConnectivityManager? =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (connectivityManager == null) {
            return true
        } else { // 获取NetworkInfo对象
            val networkInfo: Array<NetworkInfo?> = connectivityManager.allNetworkInfo
            if (networkInfo != null && networkInfo.isNotEmpty()) { // 判断NetworkInfo对象是否为空
                for (i in networkInfo.indices) {
                        Log.v("netcheck_wifi状态—", networkInfo[i]!!.state.toString()+"||"+ networkInfo[i]!!.typeName)
                        // The first connected WIFI entry decides the result, and later entries are
                        // not examined.
                        if (networkInfo[i]!!.typeName.contentEquals("WIFI") &&networkInfo[i]!!.state == NetworkInfo.State.CONNECTED) {
                            // Capabilities come from the active network, not from the WIFI entry
                            // matched above.
                            val isHasInternet: Boolean = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)!!
                                .hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                            Log.v("netcheck_上网状态—", "$isHasInternet")
                            return !isHasInternet
                        }
                }
            }
        }
        // Reached when the list is empty or no WIFI entry is connected.
        return true
    }
}
