/*
 * Shows the trigger choices for one device property. On a selection it stores that choice as the
 * only trigger condition of the shared AddActionActivity.sceneBean, with sceneType "3", posts a
 * FirstStepEvent and opens Scene_AddActionActivity. initList builds the rows from the device's
 * control config: fixed higher/lower rows for "temp_in" and "humidity", and "name;value" option
 * pairs for other properties. For temperature and humidity, a tap records the comparison and opens
 * a popup picker filled by showPick from the config's extraInfo range. The popup callback then
 * builds the condition from the picked number and label.
 */
package com.zalmevik.scene.activity

import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.goActivity
import com.zalmevik.baseutils.util.postEvent
import com.zalmevik.hismartsdk.aylacloud.util.getConfigControl
import com.zalmevik.hismartsdk.aylacloud.util.readProperty
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.hismartsdk.service.scene.bean.SceneConditionBean
import com.zalmevik.scene.R
import com.zalmevik.scene.adapter.RuleConditionAdapter
import com.zalmevik.scene.entity.FirstStepEvent
import com.zalmevik.scene.popupwindow.ChooseTemperaturePopuoWindow
import kotlinx.android.synthetic.main.activity_select_action.*
import org.json.JSONObject
import dramelor.module.appscene.DrameLor

class SceneActionActivity : BaseActivity<BasePresenter>() {
    lateinit var actionName: String
    lateinit var property: String
    lateinit var device: DeviceBean
    val switch by lazy { arrayListOf(getString(R.string.close_machine), getString(R.string.open_machine)) }
    val temperature by lazy {
        arrayListOf(
                getString(R.string.temperature_higher),
                getString(R.string.temperature_lower)
        )
    }
    val humidity by lazy {
        arrayListOf(
                getString(R.string.humidity_higher),
                getString(R.string.humidity_lower)
        )
    }
    private var list = ArrayList<String>()
    private lateinit var ruleConditionAdapter: RuleConditionAdapter
    private lateinit var popuoWindow: ChooseTemperaturePopuoWindow
    /**
     * Holds the condition text, e.g. "humidity.>=" before a value is picked, or "power_on_off.on"
     * for an option row.
     */
    var selectedContent = ""
    var cmdParm = 0
    var cmdId = ""
    var label = ""
    override fun bindLayout(): Int = R.layout.activity_select_action

    override fun setListeners() {
    }

    override fun initWidgets() {
        // actionName, property and device are lateinit and are read right after this call; any
        // that is unset throws UninitializedPropertyAccessException.
        DrameLor.inject(this)
        setTitleBarText(actionName)
        initList()
        ruleConditionAdapter = RuleConditionAdapter(list)
        ruleConditionAdapter.property = property
        rv_select_action.layoutManager = LinearLayoutManager(this)
        rv_select_action.adapter = ruleConditionAdapter
        // label is appended to the picked value: °C or °F for "temp_in", following the device's
        // temperature_measure reading, and "%" for every other property, including ones that never
        // open the picker.
        label = when (property) {
            "temp_in" -> if (device.readProperty("temperature_measure") == "centigrade") {
                "°C"
            } else {
                "°F"
            }
            else -> "%"
        }
        // In the two-row temperature/humidity list, row 0 maps to ">=" and row 1 to "<". Returning
        // early skips the option parsing below, which expects "name;value" rows.
        ruleConditionAdapter.setOnItemClickListener { _, _, position ->
            when (property) {
                "temp_in" -> {
                    selectedContent = "temperature_measure.${if (position == 0) ">=" else "<"}"
                    showPick()
                    return@setOnItemClickListener
                }
                "humidity" -> {
                    selectedContent = "humidity.${if (position == 0) ">=" else "<"}"
                    showPick()
                    return@setOnItemClickListener
                }
            }


            // Option rows are "name;value", so "on;1" gives cmdParm 1 and selectedContent
            // "power_on_off.on" for "power", or "mode.on" for any other property. A row without
            // ";" or with a non-integer value throws.
            val result = list[position].split(";")
            cmdParm = result[1].trim().toInt()
            selectedContent = when (property) {
                "power" -> "power_on_off.${result[0]}"
                else -> "mode.${result[0]}"
            }
            val sceneConditionBean = SceneConditionBean(device.getWifiId(), device.getDevId(), device.getDevNickName(),
                    cmdId, selectedContent, "1", cmdParm)
            AddActionActivity.sceneBean.apply {
                sceneType = "3"
                // Clearing before adding keeps exactly one trigger condition in the shared bean.
                sceneTrigCondition.clear()
                sceneTrigCondition.add(sceneConditionBean)
            }
            FirstStepEvent(device.getDevNickName(), selectedContent).postEvent()
            goActivity(this, "Scene_AddActionActivity")
        }
        // Receives the picked value as a string. The sixth argument is "5" for ">=" and "6" for
        // "<". A Fahrenheit value is sent offset by 100, while the text keeps the picked number:
        // picking 75 gives cmdParm 175 and the text "temperature_measure.>=75°F".
        popuoWindow = ChooseTemperaturePopuoWindow(this) {
            cmdParm = it.toInt()
            val sceneConditionBean = SceneConditionBean(device.getWifiId(), device.getDevId(), device.getDevNickName(),
                    cmdId, "$selectedContent${it}$label",
                    if (selectedContent.contains(">=")) "5" else "6", if (label == "°F") cmdParm + 100 else cmdParm)
            AddActionActivity.sceneBean.apply {
                sceneType = "3"
                sceneTrigCondition.clear()
                sceneTrigCondition.add(sceneConditionBean)
            }
            FirstStepEvent(device.getDevNickName(), "$selectedContent${it}$label").postEvent()
            goActivity(this, "Scene_AddActionActivity")
        }
    }

    private fun initList() {
        list.clear()
        // getJSONObject throws JSONException if the config lacks the property key, and getString
        // throws if "property" is missing. cmdId is set before the early returns, so every branch
        // has it.
        val controlJson = JSONObject(device.getConfigControl())

        val propertyJson = controlJson.getJSONObject(property)
        cmdId = propertyJson.getString("property")
        when (property) {
            "temp_in" -> {
                list.addAll(temperature)
                return
            }
            "humidity" -> {
                list.addAll(humidity)
                return
            }
        }
        if (propertyJson.has("options")) {
            val optionsList = propertyJson.getJSONArray("options")
            for (index in 0 until optionsList.length()) {
                val option = optionsList.getJSONObject(index)
                // Options named "mute" are left out of the list.
                if (option.get("name") == "mute") continue
                list.add("${option.get("name")};${option.get("value")}")
            }
        }
    }

    private fun showPick() {
        val controlJson = JSONObject(device.getConfigControl())

        // The picker range comes from a different key than the property itself:
        // "temperature_measure" for temperature, "set_humidity" for humidity.
        val properties = controlJson.getJSONObject(if (property == "temp_in") "temperature_measure" else "set_humidity")
        var minValue: Int = 0
        var maxValue: Int = 0
        val isTemperature = property == "temp_in"
        // Without extraInfo both bounds stay 0, so the picker offers only "0".
        if (properties.has("extraInfo")) {
            val extraInfo = properties.getJSONObject("extraInfo")
            minValue = extraInfo.getInt(
                    if (isTemperature) {
                        // Uses the same unit check as label, so the range and the shown suffix
                        // agree.
                        if (device.readProperty("temperature_measure") == "centigrade") "centigradeMin" else "fahrenheitMin"
                    } else {
                        "humidityMin"
                    }
            )
            maxValue = extraInfo.getInt(
                    if (isTemperature) {
                        if (device.readProperty("temperature_measure") == "centigrade") "centigradeMax" else "fahrenheitMax"
                    } else {
                        "humidityMax"
                    })
        }
        val dataList = ArrayList<String>()
        if (isTemperature) {
            for (index in minValue..maxValue) {
                dataList.add("$index")
            }
        } else {
            // Humidity is offered only in steps of 5
            for (index in minValue..maxValue) {
                if (index % 5 == 0) {
                    dataList.add("$index")
                }
            }
        }
        popuoWindow.setData(dataList, label)
        // Opens the picker anchored to the bottom of the window; its callback is the lambda set in
        // initWidgets.
        popuoWindow.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
    }


    override fun onWidgetsClick(v: View) {
    }
}
