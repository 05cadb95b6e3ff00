/*
 * Shows device types in a two-column grid, and a tap on one opens either a bundled Wi-Fi help page
 * or the add-device guide, depending on the `from` value. initData runs DrameLor.inject, then
 * fills `data` from one of two hard-coded lists. It then wires the RecyclerView with spacing and
 * an adapter whose click callback does the routing. initWidgets sets the title and the
 * swipe-refresh state from the same `from` value. It must therefore run after initData has
 * assigned `from`, or reading the lateinit property throws UninitializedPropertyAccessException.
 */
package com.zalmevik.device.activity

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.getH5Language
import com.zalmevik.device.R
import com.zalmevik.device.adapter.DeviceTypeAdapter
import com.zalmevik.device.bean.DeviceTypeBean
import com.zalmevik.hismartsdk.hismartsdk
import com.zalmevik.hismartsdk.service.hiSmartSdk.bean.LocaleCountry

import kotlinx.android.synthetic.main.activity_select_device_type.*

import pers.victor.ext.findColor
import pers.victor.dramelor.SmartPath

import dramelor.module.appdevice.DrameLor

class SelectDeviceTypeActivity : BaseActivity<BasePresenter>() {

    /**
     * The adapter receives this same list instance, so entries added here are the ones it
     * displays.
     */
    private var data = ArrayList<DeviceTypeBean>()

    /**
     * "SettingActivity" selects the about-Wi-Fi mode, and any other value selects the add-device
     * mode; initData, initWidgets and the click callback all compare against it.
     */
    lateinit var from : String

    override fun initData() {
        // Assigned before DrameLor.inject so the lateinit property is always initialized; the
        // checks below use whatever value it holds after injection.
        from = ""
        DrameLor.inject(this)
        // Both lists hold the same four device names, and each has a case in the click callback's
        // `when` blocks.
        if (from == "SettingActivity") {
            data.addAll(getAboutWifiDeviceTypeList())
        } else {
            data.addAll(getDeviceTypeList())
        }
        select_type_rv.layoutManager = GridLayoutManager(this, 2)
        // Each item gets 20 px on every side, so neighbouring cells end up 40 px apart and the
        // grid edges 20 px from the list bounds.
        select_type_rv.addItemDecoration(RecyclerItemDecoration(20))
        select_type_rv.adapter = DeviceTypeAdapter(this, data) {
            if (from == "SettingActivity") {
                // Produces the page title shown for the tapped type; any name outside the four
                // listed cases throws IllegalArgumentException and the tap crashes.
                var deviceType = when(it.deviceTypeName){
                    "AirConditioner" -> {getString(R.string.air_conditioner)}
                    "MobileAirConditioner" -> {getString(R.string.mobile_air_conditioner)}
                    "Refrigerator1" -> {getString(R.string.fridge)}
                    "Dehumidifier" -> {getString(R.string.dehumidifier)}
                    else -> {
                        throw IllegalArgumentException()
                    }
                }
                // Selects the route segment inside the bundled help page; names without a case
                // throw just as above.
                var path = when(it.deviceTypeName){
                    "AirConditioner" -> {"split_ac_wifi"}
                    "MobileAirConditioner" -> {"mobile_ac_wifi"}
                    "Refrigerator1" -> {"refrigerator_wifi"}
                    "Dehumidifier" -> {"dehumidifer_wifi"}
                    "AIAirConditioner" -> {"ai_ac_wifi"}
                    else -> {
                        throw IllegalArgumentException()
                    }
                }
                val url: String =
                    "file:///android_asset/wifiSpecification/index.html#/About_Wifi/"+path+"?from=android&language=" + getH5Language()
                // Opens the screen registered under that path name, passing the localized title
                // and page URL as string extras.
                SmartPath.from(this)
                    .toPath("Account_UserAgreementActivity")
                    .putString("title_text", deviceType)
                    .putString("url", url)
                    .go()
            }else{
                // The name handed to the guide comes from getDeviceTypeName, which throws for any
                // name outside its four cases.
                DrameLor.from(this)
                    .toAddDeviceGuideActivity()
                    .setDeviceTypeCode(it.deviceTypeCode)
                    .setDeviceName(getDeviceTypeName(it.deviceTypeName))
                    .go()
            }
        }
    }

    /**
     * In about-Wi-Fi mode pull-to-refresh is disabled; otherwise it stays enabled with the blue
     * spinner colour.
     */
    override fun initWidgets() {
        if (from == "SettingActivity") {
            setTitleBarText(R.string.about_wifi_module)
            device_type_srl.isEnabled = false
        } else {
            setTitleBarText(R.string.add_dev)
            device_type_srl.setColorSchemeColors(findColor(R.color.blue_default))
        }
    }

    override fun setListeners() {
        // The list returned by getDeviceTypeList is not stored here, and the spinner is cleared as
        // soon as that synchronous call returns.
        device_type_srl.setOnRefreshListener {
            getDeviceTypeList()
            device_type_srl.isRefreshing = false
        }
    }

    override fun onWidgetsClick(v: View) {
    }

    override fun bindLayout(): Int {
       return R.layout.activity_select_device_type
    }

    /**
     * Four fixed entries in the order air conditioner, mobile air conditioner, dehumidifier,
     * refrigerator, with no country lookup.
     */
    private fun getAboutWifiDeviceTypeList(): List<DeviceTypeBean>{
        return arrayListOf(
            DeviceTypeBean(
                "Smart-1",
                "",
                "AirConditioner",
                "",
                "",
                "",
                ""
            ),
            DeviceTypeBean(
                "Smart-56",
                "",
                "MobileAirConditioner",
                "",
                "",
                "",
                ""
            ),
            DeviceTypeBean(
                "Smart-21",
                "",
                "Dehumidifier",
                "",
                "",
                "",
                ""
            ),
            DeviceTypeBean(
                "Smart-2",
                "",
                "Refrigerator1",
                "",
                "",
                "",
                ""
            )
        )
    }

    private fun getDeviceTypeList(): List<DeviceTypeBean>{
        // Both branches build the same four entries in the same order, so the country returned
        // does not change which items appear.
        return when(hismartsdk.getLocaleCountry {  }){
            LocaleCountry.USA->{
                arrayListOf(
                DeviceTypeBean(
                    "Smart-1",
                    "",
                    "AirConditioner",
                    "",
                    "",
                    "",
                    ""
                ),
                    DeviceTypeBean(
                        "Smart-56",
                        "",
                        "MobileAirConditioner",
                        "",
                        "",
                        "",
                        ""
                    ),
                    DeviceTypeBean(
                        "Smart-21",
                        "",
                        "Dehumidifier",
                        "",
                        "",
                        "",
                        ""
                    ),
                    DeviceTypeBean(
                        "Smart-2",
                        "",
                        "Refrigerator1",
                        "",
                        "",
                        "",
                        ""
                    )
                )
            }
            else->{
                arrayListOf(
                    DeviceTypeBean(
                        "Smart-1",
                        "",
                        "AirConditioner",
                        "",
                        "",
                        "",
                        ""
                    ),
                    DeviceTypeBean(
                        "Smart-56",
                        "",
                        "MobileAirConditioner",
                        "",
                        "",
                        "",
                        ""
                    ),
                    DeviceTypeBean(
                        "Smart-21",
                        "",
                        "Dehumidifier",
                        "",
                        "",
                        "",
                        ""
                    ),
                    DeviceTypeBean(
                        "Smart-2",
                        "",
                        "Refrigerator1",
                        "",
                        "",
                        "",
                        ""
                    )
                )
            }
        }
    }
    /**
     * Maps the internal type name to its localized label for the add-device guide; the four names
     * match those the lists contain, and anything else throws IllegalArgumentException.
     */
    private fun getDeviceTypeName(deviceType:String):String{
        return when(deviceType){
            "AirConditioner" -> {getString(R.string.air_conditioner)}
            "MobileAirConditioner" -> {getString(R.string.mobile_air_conditioner)}
            "Refrigerator1" -> {getString(R.string.fridge)}
            "Dehumidifier" -> {getString(R.string.dehumidifier)}
            else -> {
                throw IllegalArgumentException()
            }
        }
    }

    /**
     * Gives every item the same margin on all four sides, independent of its position or the
     * adapter state.
     */
    class RecyclerItemDecoration(private var itemSpace: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // With itemSpace 20, each cell is inset 20 px top, bottom, left and right, so adjacent
            // offsets add up between cells.
            outRect.bottom = itemSpace
            outRect.top = itemSpace
            outRect.left = itemSpace
            outRect.right = itemSpace
        }
    }
}
