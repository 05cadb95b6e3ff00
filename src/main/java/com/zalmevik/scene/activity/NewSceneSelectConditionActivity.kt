/*
 * Lets the user choose condition values for one device in a scene and turns them into one
 * SceneCmdBean. The device's entries (power, mode, wind speed, then temperature or humidity) live
 * in deviceConditioner. exclude() trims or refills that list from the power and mode picks,
 * copyList() mirrors it into the adapter's list, and initSelectedContent() turns it into
 * "property.action;" text. Values arrive from NewSceneActionActivity through onActivityResult, or
 * from the temperature popup. The save button packs the selections into the integer cmdParm, using
 * the bit layout in the device's config control JSON, and writes the result into
 * AddActionActivity.sceneBean's cmdList.
 */
package com.zalmevik.scene.activity

import android.content.Intent
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.goActivity
import com.zalmevik.baseutils.util.postEvent
import com.zalmevik.baseutils.view.HiSmartDialog
import com.zalmevik.hismartsdk.getDeviceService
import com.zalmevik.hismartsdk.aylacloud.util.getConfigControl
import com.zalmevik.hismartsdk.aylacloud.util.getTemperatureMode
import com.zalmevik.hismartsdk.aylacloud.util.readProperty
import com.zalmevik.hismartsdk.aylacloud.util.writeBit
import com.zalmevik.hismartsdk.aylacloud.util.writeBitWithEnableBit
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.hismartsdk.service.scene.bean.SceneCmdBean
import com.zalmevik.scene.R
import com.zalmevik.scene.adapter.NewSceneDeviceAdapter
import com.zalmevik.scene.entity.ConditionEntity
import com.zalmevik.scene.entity.SecondStepEvent
import com.zalmevik.scene.popupwindow.ChooseTemperaturePopuoWindow
import com.zalmevik.scene.util.getDeviceType
import com.zalmevik.scene.util.isTimerAction
import kotlinx.android.synthetic.main.activity_device_select.*
import org.json.JSONObject
import dramelor.module.appscene.DrameLor
import java.util.TimeZone

class NewSceneSelectConditionActivity : BaseActivity<BasePresenter>() {

    /**
     * Lateinit and read as soon as initWidgets runs, so it must be assigned by the time
     * DrameLor.inject returns.
     */
    lateinit var device: DeviceBean

    /**
     * Built once on first use. deviceConditioner holds these same ConditionEntity instances, so an
     * actionName set there stays on the instance after exclude() removes and re-adds it.
     */
    val temperatureConditions by lazy {
        arrayListOf(
            ConditionEntity(
                getString(R.string.power),
                "power_on_off"
            ),
            ConditionEntity(
                getString(R.string.mode),
                "mode"
            ),
            ConditionEntity(
                getString(R.string.wind_speed),
                "wind_speed"
            ),
            ConditionEntity(
                getString(R.string.temperature),
                "temperature_measure"
            )
        )
    }
    val humidityConditions by lazy {
        arrayListOf(
            ConditionEntity(
                getString(R.string.power),
                "power_on_off"
            ),
            ConditionEntity(
                getString(R.string.mode),
                "mode"
            ),
            ConditionEntity(
                getString(R.string.wind_speed),
                "wind_speed"
            ),
            ConditionEntity(
                getString(R.string.humidity),
                "set_humidity"
            )
        )
    }
    /**
     * Working list that exclude() leaves with one, three or four entries. Index 0 is power, 1
     * mode, 2 wind speed, and 3 temperature or humidity when present.
     */
    var deviceConditioner = mutableListOf<ConditionEntity>()
    /**
     * Backing list of the adapter; only copyList() refills it.
     */
    var list = mutableListOf<ConditionEntity>()
    private lateinit var adapter: NewSceneDeviceAdapter
    /**
     * Bit-packed command value, reset to zero at the start of each save.
     */
    var cmdParm: Int = 0
    var selectedContent: StringBuilder = StringBuilder() //已选中的property
    /**
     * Empty until it is taken from the first result of NewSceneActionActivity or looked up from
     * the config on save. Once non-empty, this class never overwrites it.
     */
    var cmdId: String = ""
    /**
     * Only entries with a chosen action are written, and temperature_measure is stored under the
     * key temperature. For example, mode "heating" plus temperature "23°C" gives
     * "mode.heating;temperature.23°C;".
     */
    private fun initSelectedContent(): StringBuilder {
        val sb:StringBuilder = StringBuilder()
        deviceConditioner.forEach {
            if (it.actionName.isNotEmpty()) {
                sb.append("${if (it.propertyName == "temperature_measure") "temperature" else it.propertyName}.${it.actionName};")
            }
        }
        return sb
    }

    override fun bindLayout(): Int = R.layout.activity_device_select

    override fun initWidgets() {
        DrameLor.inject(this)
        setTitleBarText(device.devNickName)
        rv_device_select.layoutManager = LinearLayoutManager(this)
        // Must run before the adapter is built, because the adapter is handed list, which
        // copyList() fills here.
        initList()
        adapter = NewSceneDeviceAdapter(list)
        // The local picker opens only when AddActionActivity.mode is 1 and the tapped entry is
        // temperature or humidity. Every other tap opens NewSceneActionActivity with request code
        // 101, and its answer comes back in onActivityResult.
        adapter.setOnItemClickListener { _, _, position ->
            val item = list[position]
            if (AddActionActivity.mode == 1 && (item.propertyName == "temperature_measure" || item.propertyName == "set_humidity")) {
                showPick(item.propertyName)
            } else {
                DrameLor.from(this).toNewSceneActionActivity()
                    .setActionName(item.conditionName)
                    .setProperty(item.propertyName)
                    .setDevice(device)
                    .setSelectedContent(selectedContent.toString())
                    .go(101)
            }
        }
        rv_device_select.adapter = adapter
        // Humidifiers (device type 1) use a percent unit, and other types follow the device's
        // temperature mode. The picker, the defaults in onActivityResult and the number parsing on
        // save all share label.
        label = if (getDeviceType(device.devTypeCode) != 1) {
            if (getTemperatureMode(device) == "centigrade") "°C" else "°F"
        } else {
            "%"//湿度的单位
        }
        // The callback does not call exclude(), so a pick changes only entry 3 and then refreshes
        // the lists and selectedContent.
        popuoWindow = ChooseTemperaturePopuoWindow(this) {
            // Index 3 is always the temperature or humidity item, because it is the fourth entry
            // in both temperatureConditions and humidityConditions.
            deviceConditioner[3].actionName = "$it $label"
            adapter.notifyDataSetChanged()
            // The save button is set up only once something has been chosen.
            initTitleBarRight()
            copyList()
            selectedContent = initSelectedContent()
        }
        if (AddActionActivity.sceneBean.sceneType == "2") {//检测时区
            val zone = TimeZone.getDefault()
            // Compares the device's time zone id with the phone's default. A mismatch only shows a
            // notice dialog, and a failed lookup is ignored.
            getDeviceService().getDeviceTimeZone(device.devId) {
                success {
                    if (it.id != zone.id) {
                        val builder = HiSmartDialog.Builder(this@NewSceneSelectConditionActivity)
                        val message = getString(R.string.timezone_note)
                        builder.setMessage(message)
                            .setNegativeButtonStatus()
                            .create()
                            .show()
                    }
                }
                failure {
                }
            }
        }
    }

    private fun initList() {
        // Clearing first means the list always starts from the full four entries of the device's
        // type.
        deviceConditioner.clear()
        deviceConditioner.addAll(
            if (getDeviceType(device.devTypeCode) != 1) {
                temperatureConditions
            } else {
                humidityConditions
            }
        )
        if (AddActionActivity.position != -1) { //修改行为时，回填已选内容
            // The stored cmdName is split on ";" and then on ".". The key temperature maps back to
            // temperature_measure, so "temperature.23°C" sets the temperature entry to "23°C".
            val action = AddActionActivity.sceneBean.cmdList[AddActionActivity.position].cmdName
            action.split(";").forEach {
                if (it != "") {
                    deviceConditioner.forEach { item ->
                        val s = it.split(".")
                        if (item.propertyName == s[0]) {
                            item.actionName = s[1]
                        } else if (s[0] == "temperature" && item.propertyName == "temperature_measure") {
                            item.actionName = s[1]
                        }
                    }
                }
            }
            // Runs after the backfill so that the shape of the list matches the restored power and
            // mode.
            exclude()
            selectedContent = initSelectedContent()
        }
        copyList()
    }

    private fun copyList() {
        list.clear()
        // For sceneType "3" only the power entry is shown. deviceConditioner still keeps every
        // entry, and save reads from deviceConditioner.
        if (AddActionActivity.sceneBean.sceneType == "3") {
            list.addAll(deviceConditioner.filter { it.propertyName == "power_on_off" })
        } else {
            list.addAll(deviceConditioner)
        }
    }

    var label = ""
    private lateinit var popuoWindow: ChooseTemperaturePopuoWindow

    private fun showPick(propertyName: String) {
        // Without extraInfo both bounds stay 0, and the only choice offered is "0".
        val config = JSONObject(getConfigControl(device)).getJSONObject(propertyName)
        val isTemperature = propertyName == "temperature_measure"
        var temperatureMin = 0
        var temperatureMax = 0
        if (config.has("extraInfo")) {
            val extraInfo = config.getJSONObject("extraInfo")
            temperatureMin = extraInfo.getInt(
                if (isTemperature) {
                    if (getTemperatureMode(device) == "centigrade") "centigradeMin" else "fahrenheitMin"
                } else {
                    "humidityMin"
                }
            )
            temperatureMax = extraInfo.getInt(
                if (isTemperature) {
                    if (getTemperatureMode(device) == "centigrade") "centigradeMax" else "fahrenheitMax"
                } else {
                    "humidityMax"
                }
            )
        }
        val displayList = arrayListOf<String>()
        // Temperature offers every integer, so 16..30 gives 15 values. Humidity keeps multiples of
        // five, so 32..80 gives 35, 40 up to 80.
        if (isTemperature) {
            for (i in temperatureMin..temperatureMax) {
                displayList.add(i.toString())
            }
        } else {
            //湿度只显示5的倍数
            (temperatureMin..temperatureMax).forEachIndexed { _, i ->
                if (i % 5 == 0) {
                    displayList.add(i.toString())
                }
            }
        }
        popuoWindow.setData(displayList, label)
        popuoWindow.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
    }

    override fun onWidgetsClick(v: View) {
    }

    override fun setListeners() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the answer to request 101 with result code 101 is handled.
        if (requestCode == 101 && resultCode == 101) {
            val actionName = data!!.getStringExtra("actionName")
            val propertyName = data.getStringExtra("property")
            // Kotlin's first throws if no entry carries the returned property name.
            deviceConditioner.first { it.propertyName == propertyName }.actionName = actionName!!
            if (cmdId == "") {
                cmdId = data.getStringExtra("cmdId")!!
            }
            adapter.notifyDataSetChanged()
            initTitleBarRight()
            // Runs before the mode defaults below, so for heating or refrigeration restore() has
            // already put entry 3 back before it is written.
            exclude()
            if (getDeviceType(device.devTypeCode) != 1) {
                // Picking a mode presets the dependent entries. Heating sets wind speed to auto
                // and temperature to 23 with °C, or 73 otherwise. Refrigeration uses 26 or 79.
                when (actionName) {
                    "wind" -> {
                        deviceConditioner[2].actionName = "high"
                    }
                    "heating" -> {
                        deviceConditioner[2].actionName = "auto"
                        deviceConditioner[3].actionName = if (label != "°C") "73$label" else "23$label"
                    }
                    "auto" -> {
                        deviceConditioner[2].actionName = "auto"
                    }
                    "refrigeration" -> {
                        deviceConditioner[2].actionName = "auto"
                        deviceConditioner[3].actionName = if (label != "°C") "79$label" else "26$label"
                    }
                    "dehumidify" -> {
                        deviceConditioner[2].actionName = "superLow"
                    }
                }
            } else {
                // For humidifiers, only models whose name contains this text get the automatic
                // wind speed preset.
                if (device.devModel.contains("Smart-21-01") && actionName == "automaticity") {
                    deviceConditioner[2].actionName = "auto"
                }
            }
            // Both derived views are rebuilt from the adjusted deviceConditioner, in this order.
            copyList()
            selectedContent = initSelectedContent()
        }
    }

    //标题栏右侧添加保存按钮
    private fun initTitleBarRight() {
        setTitleBarRight(R.drawable.ic_save)
        setTitleBarRightClick {
            // Everything below runs on click, so it reads the state at that moment, not the state
            // when the button was set up.
            val configControl = getConfigControl(device)
            // Timer actions read their bit layout from keys prefixed with schedule_.
            val bitIndex = if (isTimerAction()) "schedule_bitIndex" else "bitIndex"
            val bitNumber = if (isTimerAction()) "schedule_bitNumber" else "bitNumber"
            val function = if (isTimerAction()) "schedule_function" else "function"
            // Each save builds the command from the current selection alone.
            cmdParm = 0
            deviceConditioner.forEachIndexed { index, conditionEntity ->
                if (conditionEntity.actionName != "") {
                    val configs = JSONObject(configControl).getJSONObject(conditionEntity.propertyName)
                    // Index 3 exists only when the list has four entries, and there it is always
                    // the temperature or humidity entry.
                    if (index == 3) {//温度、湿度需单独处理
                        val isTemperature = conditionEntity.propertyName == "temperature_measure"
                        // The numeric temperature value is laid out under the config key
                        // temperature. configs (temperature_measure) supplies the unit bits
                        // instead.
                        val valueConfig = JSONObject(configControl).getJSONObject(
                            if (isTemperature) "temperature" else conditionEntity.propertyName
                        )
                        if (valueConfig.has("bit")) {
                            val bit = valueConfig.getJSONObject("bit")
                            if (cmdId == "") { // 未修改模式时，获取当前模式的cmdId
                                // The function key names another config entry, and that entry's
                                // property field becomes cmdId.
                                val key = bit.getString(function)
                                cmdId = JSONObject(configControl).getJSONObject(key).getString("property")
                            }
                            val bitIndexS = bit.getInt(bitIndex)
                            val bitNumberS = bit.getInt(bitNumber)
                            val content = conditionEntity.actionName
                            if (isTemperature) {
                                content.replace("temperature_measure.", "").trim()
                            } else {
                                content.replace("set_humidity.", "").trim()
                            }
                            // An action such as "23 °C", with label removed and trimmed, gives 23.
                            // That number is written into bitNumberS bits starting at bitIndexS.
                            cmdParm = writeBitWithEnableBit(
                                bitIndexS,
                                bitNumberS,
                                cmdParm,
                                content.replace(label, "").trim().toInt()
                            )
                            if (isTemperature) {
                                //获取温度单位配置
                                var unitBitIndex = 0
                                var unitBitNumber = 0
                                var value = 0
                                if (configs.has("bit")) {
                                    val temperatureConfigBit = configs.getJSONObject("bit")
                                    unitBitIndex = temperatureConfigBit.getInt(bitIndex)
                                    unitBitNumber = temperatureConfigBit.getInt(bitNumber)
                                }
                                if (configs.has("attributes")) {
                                    val attributes = configs.getJSONObject("attributes")
                                    val unitValueKey =
                                        if (readProperty(device, "temperature_measure") == "centigrade") "value_0" else "value_1"
                                    value = attributes.getJSONObject(unitValueKey).getInt("value")
                                }
                                cmdParm = writeBitWithEnableBit(unitBitIndex, unitBitNumber, cmdParm, value)
                            }
                        }
                    } else if (configs.has("options")) {
                        val array = configs.getJSONArray("options")
                        val bit = configs.getJSONObject("bit")
                        val bitIndexs = bit.getInt(bitIndex)
                        val bitNumbers = bit.getInt(bitNumber)
                        // Only an option whose name equals the chosen action is written. With no
                        // match, cmdParm is left unchanged for this entry.
                        for (i in 0 until array.length()) {
                            val obj = array.getJSONObject(i)
                            if (obj["name"] == conditionEntity.actionName) {
                                cmdParm = writeBitWithEnableBit(
                                    bitIndexs,
                                    bitNumbers,
                                    cmdParm,
                                    obj.getInt("value")
                                )
                            }
                        }
                    } else if (configs.has("attributes")) {
                        val attributes = configs.getJSONObject("attributes")
                        val bit = configs.getJSONObject("bit")
                        val bitIndexs = bit.getInt(bitIndex)
                        val bitNumbers = bit.getInt(bitNumber)
                        val value0 = attributes.getJSONObject("value_0")
                        val name = value0.getString("name")
                        val value1 = attributes.getJSONObject("value_1")
                        //获取功能字对应位的值
                        val value = if (conditionEntity.actionName == name) {
                            value0.getInt("value")
                        } else {
                            value1.getInt("value")
                        }
                        cmdParm = writeBitWithEnableBit(
                            bitIndexs,
                            bitNumbers,
                            cmdParm,
                            value
                        )
                    }
                }
            }

            // Checks selectedContent as it was last computed, and always uses the plain
            // bitIndex/bitNumber keys, even for timer actions.
            if (!selectedContent.contains("power_on_off") && AddActionActivity.sceneBean.sceneType != "2") { //未选择开关时，写入开关的value_1
                val mode = JSONObject(getConfigControl(device)).getJSONObject("power_on_off")
                if (mode.has("attributes")) {
                    val attributes = mode.getJSONObject("attributes")
                    val bit = mode.getJSONObject("bit")
                    val bitIndexS = bit.getInt("bitIndex")
                    val bitNumberS = bit.getInt("bitNumber")
                    val value = attributes.getJSONObject("value_1")
                    cmdParm = writeBitWithEnableBit(bitIndexS, bitNumberS, cmdParm, value.getInt("value"))
                }
            }
            if (AddActionActivity.sceneBean.sceneType == "1") {  // 将第7个bit置为1
                cmdParm = writeBit(7, 1, cmdParm, 1)
            }
            val sceneCmdBean = SceneCmdBean(
                device.wifiId,
                device.devId,
                device.devNickName,
                cmdId,
                cmdParm,
                selectedContent.toString()
            )
            // When editing, the command at position is replaced. Otherwise the new command is
            // appended.
            if (AddActionActivity.position != -1 && AddActionActivity.sceneBean.cmdList.isNotEmpty()) {
                AddActionActivity.sceneBean.cmdList[AddActionActivity.position] = sceneCmdBean
            } else {
                AddActionActivity.sceneBean.cmdList.add(sceneCmdBean)
            }
            // Posts the device name and the chosen text so that a listener can show this step's
            // summary.
            postEvent(
                SecondStepEvent(
                    device.devNickName,
                    selectedContent.toString()
                )
            )
            goActivity(this, "Scene_AddActionActivity")
        }
    }

    //保留开关项目，设备开关为关状态时
    private fun keepPower() {
        // take returns a new list holding only the power entry, so that entry survives the clear
        // below.
        val elements = deviceConditioner.take(1)
        if (deviceConditioner.size >= 3){
            // The entries are the same objects held by temperatureConditions/humidityConditions, so their actionName
            // is cleared before removal; restore() later re-adds these instances and they must
            // come back unselected.
            deviceConditioner[1].actionName = ""
            deviceConditioner[2].actionName = ""
        }
        if (deviceConditioner.size == 4){
            deviceConditioner[3].actionName = ""
        }
        deviceConditioner.clear()
        deviceConditioner.addAll(elements)
    }

    //删除最后一项（温度或湿度），设备自动模式、排湿模式时使用
    private fun removeLastItem() {
        // A list of one or three entries has no temperature or humidity entry to remove.
        if (deviceConditioner.size != 4) {
            return
        }
        // Cleared before removal because restore() re-adds this same instance from
        // temperatureConditions/humidityConditions, and a stale value would otherwise reappear and be saved.
        deviceConditioner[3].actionName = ""
        deviceConditioner.removeAt(3)
    }

    //重置deviceConditioner列表
    private fun restore() {
        // A list of four is left as it is. A list of one gets the three later entries back, which
        // keepPower already cleared. A list of three gets the last entry back.
        when (deviceConditioner.size) {
            1 -> {  //只剩开关项时，将原列表后面的条目添加进来
                deviceConditioner.addAll(
                    if (getDeviceType(device.devTypeCode) != 1) {
                        temperatureConditions.drop(1)
                    } else {
                        humidityConditions.drop(1)
                    }
                )
            }
            3 -> { //缺少最后一项时补回
                deviceConditioner.add(
                    if (getDeviceType(device.devTypeCode) != 1) {
                        temperatureConditions.last()
                    } else {
                        humidityConditions.last()
                    }
                )
            }
        }
    }

    //根据开关和模式调整可选条目
    private fun exclude() {
        // Entry 0 is always power. The mode is read only while that entry is still in the list.
        val operationItem = deviceConditioner[0].actionName
        val operationItemMode = if (deviceConditioner.size > 1) {
            deviceConditioner[1].actionName
        } else {
            ""
        }
        when (getDeviceType(device.devTypeCode)) {
            0 -> { //空调
                if (operationItem == "close") { //关状态下，开关操作项后面，将其他操作项重置，
                    keepPower()
                } else {
                    if (operationItemMode == "dehumidify" || operationItemMode == "auto" || operationItemMode == "wind") {
                        removeLastItem()
                    } else {
                        restore()
                    }
                }
            }
            1 -> { //加湿器
                if (operationItem == "close") { //关状态下，开关操作项后面，将其他操作项重置，
                    keepPower()
                } else {
                    if (operationItemMode == "rapid" || operationItemMode == "automaticity") {
                        removeLastItem()
                    } else {
                        restore()
                    }
                }
            }
            else -> {
                if (operationItem == "close") {
                    keepPower()
                } else {
                    if (operationItemMode == "dehumidify" || operationItemMode == "auto" || operationItemMode == "wind") {
                        removeLastItem()
                    } else {
                        restore()
                    }
                }
            }
        }
    }
}
