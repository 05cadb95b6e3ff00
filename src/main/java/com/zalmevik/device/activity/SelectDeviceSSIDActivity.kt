/*
 * Shows the Wi-Fi SSIDs that the device service reports and lets the user pick one before moving
 * to Wi-Fi selection. initData records a start time, starts the scan and builds the adapter, whose
 * tap callback updates the selection and deviceSSID. Each successful scan merges new SSIDs into
 * data, preselects one if none is chosen, and hides the loading dialog through handler after 800
 * ms. A failed scan calls itself again until 30 seconds have passed since time_start, then opens
 * the failure screen and finishes.
 */
package com.zalmevik.device.activity

import android.os.Handler
import android.os.Message
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.device.R
import com.zalmevik.device.adapter.DeviceSSIDAdapter
import com.zalmevik.device.entity.ScanResultEntity
import com.zalmevik.hismartsdk.getDeviceService
import com.zalmevik.hismartsdk.service.FailureBean

import kotlinx.android.synthetic.main.activity_select_device_ssid.*

import dramelor.module.appdevice.DrameLor

class SelectDeviceSSIDActivity : BaseActivity<BasePresenter>() {

    lateinit var deviceName: String

    lateinit var password: String

    lateinit var roomId: String

    lateinit var deviceTypeCode: String

    private lateinit var adapter: DeviceSSIDAdapter
    private val deviceBindService = getDeviceService()
    private var isFail = false
    var deviceSSID = ""

    /**
     * Tag carried in Message.arg1 so the handler knows the message asks to dismiss the loading
     * dialog.
     */
    var DIALOG_LOADING = 12
    private var data: MutableList<ScanResultEntity> = ArrayList()
    /**
     * Returning true marks every message as handled, including ones with another arg1.
     */
    var handler: Handler = Handler(Handler.Callback { msg ->
        if (msg.arg1 == DIALOG_LOADING)
            dismissLoadingDialog()
        return@Callback true
    })
    var time_start = 0L

    override fun initData() {
        DrameLor.inject(this)
        time_start = System.currentTimeMillis()
        getScanResultList()
        // The tap callback clears the other selections before storing the tapped SSID, so
        // deviceSSID matches the entry the user touched.
        adapter = DeviceSSIDAdapter(data, this) { position->
            refreshList(position)
            deviceSSID = data[position].ssid
        }
    }

    /**
     * Clears isSelect on every entry except position, then redraws the whole list.
     */
    private fun refreshList(position: Int) {
        for (i in 0 until data.size) {
            if (i != position) {
                data[i].isSelect = false
            }
        }
        adapter.notifyDataSetChanged()
    }

    override fun initWidgets() {
        val title = getString(R.string.scan_device_ssid)
        setTitleBarText(title)
        setTitleBarRightClick{
            // deviceSSID stays empty until a scan preselects an entry or the user taps one.
            if(deviceSSID.isEmpty()){
                val hint = getString(R.string.please_select_a_device)
                showToast(hint)
                return@setTitleBarRightClick
            }
            // The lateinit fields roomId, deviceName and deviceTypeCode must be set before this
            // tap, or Kotlin throws UninitializedPropertyAccessException.
            DrameLor.from(this@SelectDeviceSSIDActivity).toSelectWifiActivity()
                    .setRoomId(roomId)
                    .setDeviceName(deviceName)
                    . setDeviceSSID(deviceSSID)
                    .setDeviceTypeCode(deviceTypeCode).go()
            finish()
        }
        select_device_rv.layoutManager = LinearLayoutManager(this)
        select_device_rv.adapter = adapter
    }

    override fun setListeners() {
        click(ll_refresh)
    }

    override fun onWidgetsClick(v: View) {
        if(v==ll_refresh){
            // Restarts the 30-second retry window for this manual refresh.
            time_start = System.currentTimeMillis()
            getScanResultList()
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_select_device_ssid
    }

    internal fun getScanResultList() {
        showLoadingDialog(false)
        deviceBindService.getDeviceWifiSsidList { result ->
            result.success { list ->
                val originSsidList = data.map{it.ssid}
                for (ssid in list) {
                    if (!originSsidList.contains(ssid)) {
                        val entity = ScanResultEntity()
                        entity.ssid = ssid
                        data.add(entity)
                    }
                }
                // Zeroing the clock makes any later failure that doesn't reset time_start exceed
                // the 30-second window at once.
                time_start = 0
                if (data.isEmpty()) {
                    device_wifi_tv.text = getString(R.string.no_found_wifi_device)
                } else {
                    device_wifi_tv.text = getString(R.string.please_select_device)
                    setTitleBarRightVisibility(View.VISIBLE)
                }
                if (data.size > 0 && data.none { it.isSelect }) {
                    // The first entry is preselected so Next works without a tap; a chosen entry
                    // stays chosen across refreshes.
                    data.first().also { it.isSelect = true }
                    deviceSSID = data.first().ssid
                }
                adapter.notifyDataSetChanged()
                val msg = Message()
                msg.arg1 = DIALOG_LOADING
                // Delays the dialog dismissal by 800 ms after the list redraws.
                handler.sendMessageDelayed(msg, 800)
            }
            result.failure {
                // Keep retrying the scan until 30 seconds have passed, then give up
                if (System.currentTimeMillis() - time_start > 30 * 1000) {
                    // Only the no-Wi-Fi failure shows a toast; other failures go straight to the
                    // failure screen.
                    when (it) {
                        FailureBean.CONFIG_NET_NO_WIFI -> {
                            showToast(getString(R.string.wifi_is_not_turned_on))
                        }
                        else -> {}
                    }
                    bindFailure("1")
                    isFail = true
                    dismissLoadingDialog()
                } else {
                    getScanResultList()
                }
            }
        }
    }

    internal fun bindFailure(flag: String) {
        // isFail is set only after this call, so the first failure opens the failure screen and
        // later calls just finish.
        if (!isFail) {
            DrameLor.from(this).toBindDeviceFailureActivity()
                    .setDeviceName(deviceName)
                    .setFlag(flag)
                    .go()
        }
        finish()
    }
    override fun onResume() {
        super.onResume()
        val title = getString(R.string.next)
        // Sets the right title-bar label on every resume; it becomes visible only once a scan
        // returns entries.
        setTitleBarRight(title)

    }

}
