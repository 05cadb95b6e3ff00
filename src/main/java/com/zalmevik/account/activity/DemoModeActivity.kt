/*
 * Shows five hard-coded sample devices in a pull-to-refresh list and opens a control screen when
 * one is tapped. `initData` fills the shared `data` list, and the adapter built in
 * `initRecycleView` wraps that same list object, so entries added to it appear once the adapter is
 * notified. EventBus events carrying a `DeviceBean` copy its property map onto the sample with the
 * same `devId` and redraw the list. A tap on an online item routes to the control screen with the
 * device as a Parcelable, showing a toast first when its water filter flag is 1.
 */
package com.zalmevik.account.activity

import android.view.View
import com.zalmevik.account.R
import com.zalmevik.account.adapter.DeviceListAdapter
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.Nil
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.hismartsdk.hismartsdk
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.hismartsdk.service.device.bean.DeviceNetStatusEnum
import kotlinx.android.synthetic.main.activity_demo_device_list.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pers.victor.ext.findColor
import pers.victor.dramelor.SmartPath

class DemoModeActivity : BaseActivity<Nil>() {

    /**
     * Single backing list for the adapter. Entries are changed in place by `refreshDevice` rather
     * than replaced, so the adapter's reference stays valid.
     */
    private val data = ArrayList<DeviceBean>()

    override fun bindLayout(): Int = R.layout.activity_demo_device_list

    /**
     * The adapter is attached before `refreshData` runs, so its notify call has an adapter to
     * reach. The EventBus registration is what lets `refreshDevice` receive updates.
     */
    override fun initWidgets() {
        setTitleBarText(getString(R.string.demo_mode))
        initRecycleView()
        registerEventBus()
        // A swipe reloads nothing: `refreshData` only redraws the current entries and stops the
        // spinner.
        with(device_list_srl) {
            setColorSchemeColors(findColor(R.color.blue_default))
            setOnRefreshListener { refreshData() }
        }
        refreshData()
    }

    override fun setListeners() {
    }

    override fun onWidgetsClick(v: View) {
    }

    /**
     * Each sample is built with positional constructor arguments, so their order must follow
     * `DeviceBean`'s constructor. Property values are mixed types: `f_temp_in` is the Int 25 on
     * the first device but the Double 25.00 on the third. Code that reads these maps should not
     * assume Int.
     */
    override fun initData() {
        val deviceBeanOne = DeviceBean(
            "VD483519e90000024",
            "",
            null,
            getString(R.string.air_conditioner),
            "Smart-1",
            "AirConditioner",
            null,
            "1",
            "",
            "Smart-1-122",
            "1",
            null,
            DeviceNetStatusEnum.ONLINE,
            mutableMapOf(
                "t_tms" to 1,
                "t_fanspeedCV" to 9,
                "t_swing_follow" to 0,
                "t_swing_direction" to 0,
                "t_temp_compensate" to 0,
                "f_e_upmachine" to 0,
                "t_beep" to 0,
                "f_e_outmachine" to 0,
                "f_e_inhumidity" to 0,
                "f_e_incom" to 1,
                "t_custom_scene" to 0,
                "f_e_ineeprom" to 0,
                "f_e_waterfull" to 0,
                "f_e_dwmachine" to 0,
                "f_e_inlow" to 0,
                "f_e_push" to 7,
                "f_e_indisplay" to 0,
                "f_temp_in" to 25,
                "t_device_info" to 0,
                "f_electricity" to 0,
                "t_ydkt_start" to 0,
                "f_power_display" to 0,
                "f_e_inele" to 0,
                "f_e_inhight" to 0,
                "f_e_arkgrille" to 0,
                "f_votage" to 0,
                "f_e_intemp" to 1,
                "f_e_invzero" to 0,
                "f_e_inwifi" to 0,
                "f_e_outtemp" to 0,
                "f_e_incoiltemp" to 0,
                "f_e_infanmotor" to 0,
                "f_e_outmachine2" to 0,
                "t_backlight" to 0,
                "version" to 0,
                "f_e_outcoiltemp" to 0,
                "f_e_inkeys" to 0,
                "f_e_outcontrol" to 0,
                "f_filterclean" to 0,
                "hardware_type" to 0,
                "ack_cmd" to 0,
                "f_e_outeeprom" to 0,
                "t_control_value" to 3757120,
                "t_sleep" to 0,
                "f_e_outgastemp" to 0,
                "f_humidity" to 0,
                "f_e_outtemplow" to 0,
                "t_ftkt_start" to 0
            )
        )

        val deviceBeanTwo = DeviceBean(
            "VD483519e90000025",
            "",
            null,
            getString(R.string.dehumidifier),
            "Smart-21",
            "Dehumidifier",
            null,
            "1",
            "",
            "Smart-21-01",
            "1",
            null,
            DeviceNetStatusEnum.ONLINE,
            mutableMapOf(
                "t_beep" to 0,
                "t_device_info" to 0,
                "t_schedules_start" to 0,
                "t_schedules_end" to 0,
                "t_custom_scene" to 0,
                "f_e_pump" to 0,
                "f_e_tubetemp" to 1,
                "version" to 0,
                "t_setmulti_value" to 0,
                "f_e_waterfull" to 0,
                "f_e_temp" to 0,
                "hardware_type" to 0,
                "ack_cmd" to 0,
                "f_e_wetsensor" to 1,
                "t_control_value" to 40108804,
                "f_e_push" to 5,
                "f_humidity" to 1,
                "f_e_filterclean" to 0
            )
        )

        val deviceBeanThree = DeviceBean(
            "VD483519e90000002",
            "",
            null,
            getString(R.string.mobile_air_conditioner),
            "Smart-56",
            "MobileAirConditioner",
            null,
            "1",
            "",
            "Smart-56-1",
            "1",
            null,
            DeviceNetStatusEnum.ONLINE,
            mutableMapOf(
                "t_beep" to 0,
                "t_custom_scene" to 0,
                "f_e_waterfull" to 0,
                "f_e_dwmachine" to 0,
                "f_e_upmachine" to 0,
                "f_e_push" to 0,
                "f_temp_in" to 25.00,
                "t_device_info" to 0,
                "t_ydkt_start" to 0,
                "f_power_display" to 0,
                "f_e_intemp" to 0,
                "f_e_incoiltemp" to 0,
                "t_backlight" to 0,
                "version" to 0,
                "f_e_outcoiltemp" to 0,
                "f_filterclean" to 0,
                "hardware_type" to 0,
                "ack_cmd" to 0,
                "t_control_value" to 3216448,
                "t_sleep" to 0,
                "f_humidity" to 0,
                "t_ftkt_start" to 0
            )
        )

        val deviceBeanFour = DeviceBean(
            "VD483519e90000023",
            "",
            null,
            getString(R.string.fridge),
            "Smart-2",
            "Refrigerator1",
            null,
            "1",
            "",
            "Smart-2-V1",
            "1",
            null,
            DeviceNetStatusEnum.ONLINE,
            mutableMapOf(
                "f_settemp_ur" to 8,
                "f_settemp_lr" to 2,
                "f_settemp_uc" to 5,
                "f_settemp_lc" to -20,
                "f_settemp_uf" to -15,
                "f_settemp_lf" to -25,
                "f_room_type" to 27,
                "f_mode_type" to 63,
                "t_work_mode" to 4,
                "t_temp_set_r" to 3,
                "t_temp_set_c" to -3,
                "t_temp_set_f" to -20,
                "t_icemaker" to 0,
                "t_temp_unit" to 0,
                "f_mode_relation" to 3,
                "t_set_drinks_tl" to 18,
                "f_alarm_waterfilter" to 0,
                "f_device_type" to 1,
                "t_outlook_type" to 1,
                "f_function_type" to 3,
                "f_power_off" to 0
            )
        )

        // Differs from the fourth device only in `devId`, `f_room_type` (15 vs 27),
        // `t_outlook_type` (2 vs 1) and `f_alarm_waterfilter` (1 vs 0). That last value makes a
        // tap on this item show the water filter toast.
        val deviceBeanFive = DeviceBean(
            "VD483519e90000021",
            "",
            null,
            getString(R.string.fridge),
            "Smart-2",
            "Refrigerator2",
            null,
            "1",
            "",
            "Smart-2-V1",
            "1",
            null,
            DeviceNetStatusEnum.ONLINE,
            mutableMapOf(
                "f_settemp_ur" to 8,
                "f_settemp_lr" to 2,
                "f_settemp_uc" to 5,
                "f_settemp_lc" to -20,
                "f_settemp_uf" to -15,
                "f_settemp_lf" to -25,
                "f_room_type" to 15,
                "f_mode_type" to 63,
                "t_work_mode" to 4,
                "t_temp_set_r" to 3,
                "t_temp_set_c" to -3,
                "t_temp_set_f" to -20,
                "t_icemaker" to 0,
                "t_temp_unit" to 0,
                "f_mode_relation" to 3,
                "t_set_drinks_tl" to 18,
                "f_alarm_waterfilter" to 1,
                "f_device_type" to 1,
                "t_outlook_type" to 2,
                "f_function_type" to 3,
                "f_power_off" to 0
            )
        )

        // The order of the `add` calls sets the list order. The air conditioner is at position 0
        // and this fridge is at position 4.
        data.apply {
            add(deviceBeanOne)
            add(deviceBeanTwo)
            add(deviceBeanThree)
            hismartsdk.getLocaleCountry {}
            add(deviceBeanFour)
            add(deviceBeanFive)
        }
    }

    /**
     * Runs on the main thread, so the view calls in `refreshData` are made from the UI thread.
     * Only the property map is taken from the incoming bean; its other fields are ignored. If no
     * entry has the same `devId`, `find` returns null, nothing changes, and the list is still
     * redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshDevice(deviceBean: DeviceBean) {
        data.find { it.devId == deviceBean.devId }?.devicePropList = deviceBean.devicePropList
        refreshData()
    }

    /**
     * Used both for the first display and for swipe and event updates. It always clears the
     * refresh spinner.
     */
    private fun refreshData() {
        notifyDateChange()
        device_list_srl.isRefreshing = false
    }

    private fun notifyDateChange() {
        // The synthetic view reference is checked before use. The safe call on `adapter` skips the
        // notify if no adapter has been set yet.
        if (rv_device != null) {
            rv_device.adapter?.notifyDataSetChanged()
        }
    }

    private fun initRecycleView() {
        val deviceListAdapter = DeviceListAdapter(data)
        with(rv_device) {
            // The clicked device is read from the adapter's own list at the given position. That
            // is the same object as `data`, so it includes any property map updated by
            // `refreshDevice`.
            deviceListAdapter.setOnItemClickListener { _, _, position ->
                // Only online devices open the demo control screen
                if (deviceListAdapter.data[position].deviceNetStatus == DeviceNetStatusEnum.ONLINE) {
                    // The value is compared through its string form. An Int 1 or the string "1"
                    // matches, but a Double 1.0 becomes "1.0" and does not. The toast does not
                    // stop the navigation that follows.
                    if (deviceListAdapter.data[position].devicePropList["f_alarm_waterfilter"] != null && "1" == (deviceListAdapter.data[position].devicePropList["f_alarm_waterfilter"]!!).toString()) {
                        showToast(getString(R.string.f_alarm_waterfilter))
                    }
                    // The route string must match the target screen's registered path. The device
                    // is put under the key "Device", which the receiving screen must read with the
                    // same key. Items that are not ONLINE fall through with no feedback.
                    SmartPath.from(this@DemoModeActivity).toPath("Account_DemoModeControlActivity").putParcelable("Device",
                        deviceListAdapter.data[position]).go()
                }
            }
            // The adapter is assigned after its click listener is set, so taps are handled as soon
            // as the list is shown.
            adapter = deviceListAdapter
        }
    }
}
