/*
 * Shows the conditions one device offers and, on a tap, opens the scene action screen with the
 * condition's name, a property derived from its position, and the device. initWidgets reads device
 * right after DrameLor.inject, fills deviceConditioner via initList, then gives that list to the
 * adapter.
 */
package com.zalmevik.scene.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.scene.R
import com.zalmevik.scene.adapter.SceneDeviceAdapter
import com.zalmevik.scene.util.getDeviceType
import com.zalmevik.scene.util.getProperty
import kotlinx.android.synthetic.main.activity_device_select.*
import dramelor.module.appscene.DrameLor

class SceneSelectConditionActivity : BaseActivity<BasePresenter>() {

    lateinit var id: String

    lateinit var device: DeviceBean

    var deviceConditioner: MutableList<String> = ArrayList()

    val temperatureConditions by lazy {
        arrayListOf(getString(R.string.temperature_in))
    }

    val humidityConditions by lazy {
        arrayListOf(getString(R.string.humidity_in))
    }

    override fun bindLayout(): Int {
        return R.layout.activity_device_select
    }

    override fun initWidgets() {
        DrameLor.inject(this)
        // device is lateinit and this class never assigns it, so reading it here while unset
        // throws.
        setTitleBarText(device.devNickName)
        rv_device_select.layoutManager = LinearLayoutManager(this)
        initList()
        // The adapter gets the list initList picked, so initList must run first; reassigning
        // deviceConditioner later would not reach the adapter.
        rv_device_select.adapter = SceneDeviceAdapter(deviceConditioner).apply {
            setOnItemClickListener { _, _, position ->
                val property = getProperty(position, device)
                DrameLor.from(this@SceneSelectConditionActivity)
                    .toSceneActionActivity()
                    .setActionName(deviceConditioner[position])
                    .setProperty(property)
                    .setDevice(device)
                    .go()
            }
        }
    }

    private fun initList() {
        // Device type 1 offers the humidity condition, all others the temperature condition
        deviceConditioner = if (getDeviceType(device.devTypeCode) != 1) {
            temperatureConditions
        } else {
            humidityConditions
        }
    }

    override fun setListeners() {

    }

    override fun onWidgetsClick(v: View) {

    }
}
