/*
 * Shows a bind-failure screen whose hint text depends on flag. The title-bar back button and the
 * system back key both reopen the add-device guide with deviceName and its type code, then finish
 * this activity.
 */
package com.zalmevik.device.activity

import android.view.View
import android.widget.TextView
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.device.R
import dramelor.module.appdevice.DrameLor

class BindDeviceFailureActivity : BaseActivity<BasePresenter?>() {
    /**
     * Both fields are lateinit, so reading either before it has a value throws. They are first
     * read in initWidgets, after the DrameLor.inject call.
     */
    lateinit var deviceName: String
    lateinit var flag: String
    override fun bindLayout(): Int {
        return R.layout.activity_bind_device_failure
    }

    override fun onWidgetsClick(v: View) {}
    override fun initWidgets() {
        DrameLor.inject(this)
        setTitleBarText(getString(R.string.bind_fail_title))
        // A flag of "1" shows the no-device-found hint and "2" shows the binding-failed hint. Any
        // other value leaves clues_tv as the layout defines it.
        when (flag) {
            "1"-> {
            val view = findViewById<TextView>(R.id.clues_tv)
            view.text = getString(R.string.no_device_found)
        }
            "2" -> {
                val view = findViewById<TextView>(R.id.clues_tv)
                view.text = getString(R.string.binding_failed)
            }
        }
    }

    override fun setListeners() {
        setTitleBarLeftClick {
            DrameLor.from(this).toAddDeviceGuideActivity().setDeviceName(deviceName).setDeviceTypeCode(getDeviceTypeCode(deviceName)).go()
            finish()
        }
    }

    /**
     * super is not called, so the default back behavior is replaced by the same navigation as the
     * title-bar click; finish then drops this screen.
     */
    override fun onBackPressed() {
        DrameLor.from(this).toAddDeviceGuideActivity().setDeviceName(deviceName).setDeviceTypeCode(getDeviceTypeCode(deviceName)).go()
        finish()
    }

    // Maps the localized device name to its device type code
    private fun getDeviceTypeCode(deviceName: String): String {
        // Names are compared with strings in the current locale, so a name that matches none of
        // the four gives an empty type code.
        return if (deviceName == getString(R.string.air_conditioner)) {
            "Smart-1"
        } else if (deviceName == getString(R.string.mobile_air_conditioner)) {
            "Smart-56"
        } else if (deviceName == getString(R.string.dehumidifier)) {
            "Smart-21"
        } else if (deviceName == getString(R.string.fridge)) {
            "Smart-2"
        } else {
            ""
        }
    }
}
