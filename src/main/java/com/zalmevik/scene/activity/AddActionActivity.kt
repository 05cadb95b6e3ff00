/*
 * Runs the screen where a scene's "if" condition and "then" actions are built or edited, then
 * saved through sceneService. The scene being edited lives in companion-object state that this
 * screen and the picker screens it opens all share. mode and position tell a picker whether it is
 * choosing a condition or an action, and which row it replaces. Pickers answer through EventBus:
 * getFirstStep sets the condition, and getSecondStep adds or replaces an action row, so list and
 * sceneBean.cmdList stay index-aligned. A loaded scene is drawn only after the device list
 * arrives, because row names and trigger text come from it, and onDestroy resets sceneBean and
 * removes the status listener.
 */
package com.zalmevik.scene.activity

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.goActivity
import com.zalmevik.baseutils.util.log
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.baseutils.view.HiSmartDialog
import com.zalmevik.hismartsdk.deviceService
import com.zalmevik.hismartsdk.sceneService
import com.zalmevik.hismartsdk.aylacloud.celsiusToFahrenheit
import com.zalmevik.hismartsdk.aylacloud.fahrenheitToCelsius
import com.zalmevik.hismartsdk.aylacloud.toJson
import com.zalmevik.hismartsdk.service.FailureBean
import com.zalmevik.hismartsdk.service.OnDeviceStatusChangedListener
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.hismartsdk.service.scene.bean.SceneBean
import com.zalmevik.scene.R
import com.zalmevik.scene.adapter.AddActionAdapter
import com.zalmevik.scene.entity.FirstStepEvent
import com.zalmevik.scene.entity.SecondStepEntity
import com.zalmevik.scene.entity.SecondStepEvent
import com.zalmevik.scene.util.getIfMode
import com.zalmevik.scene.util.getRepeatAndDate
import com.zalmevik.scene.util.getTextContent

import kotlinx.android.synthetic.main.action_footer_item.view.*
import kotlinx.android.synthetic.main.activity_add_action.*
import kotlinx.android.synthetic.main.item_add_condition_result.view.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pers.victor.ext.ActivityMgr
import pers.victor.ext.gone
import pers.victor.ext.inflate

import dramelor.module.appscene.DrameLor

class AddActionActivity : BaseActivity<BasePresenter>() {
    private var deviceStatusChangedListener: OnDeviceStatusChangedListener? = null

    /**
     * These are static, so they outlive this instance and are shared with the screens opened from
     * here. A position of -1 means a chosen action is appended rather than replacing a row.
     */
    companion object {
        var sceneBean = SceneBean()
        var position = -1
        var mode = 0//0:conditon;1:action
    }

    private lateinit var addActionAdapter: AddActionAdapter

    /**
     * The footer and condition views are inflated once and reused, so footView.parent shows
     * whether the footer is attached right now.
     */
    private val footView: View by lazy { inflate(R.layout.action_footer_item) }

    private val conditionView: View by lazy { inflate(R.layout.item_add_condition_result) }

    /**
     * Filled by initDeviceList and refreshed per device by the property listener. It maps command
     * and trigger device ids to devices.
     */
    var devicelist = ArrayList<DeviceBean>()
    /**
     * These are the rows the adapter shows. Row i stands for sceneBean.cmdList[i], so both must
     * change together.
     */
    private val list = mutableListOf<SecondStepEntity>()

    override fun initWidgets() {
        DrameLor.inject(this)
        registerEventBus()

        initTitleBar()
        initNormalView()

        rv_add_action.layoutManager = LinearLayoutManager(this)
        addActionAdapter = AddActionAdapter(list)
        rv_add_action.adapter = addActionAdapter
        // Deleting a row removes the same index from list and cmdList, then shows the save text to
        // mark unsaved changes. Removing the last action brings back the empty "then" placeholder
        // and drops the footer.
        addActionAdapter.setOnItemChildClickListener { _, _, position ->
            list.removeAt(position)
            sceneBean.cmdList.removeAt(position)
            addActionAdapter.notifyDataSetChanged()
            setTitleBarRight(getString(R.string.save))
            setTitleBarRight(R.drawable.ic_save_grey)
            if (list.isEmpty()) {
                initThenConditionView(true)
                addActionAdapter.removeFooterView(footView)
                setRightEnable(false)
                addActionAdapter.status = false
            }
        }
        // Tapping a row reopens the condition picker for that command's device. This happens only
        // outside delete mode (status false) and only while the device is still in devicelist. The
        // row index is stored so that getSecondStep replaces that row.
        addActionAdapter.setOnItemClickListener { _, _, position ->
            val device =
                devicelist.find { sceneBean.cmdList[position].deviceId == it.devId }
            if (device != null) {
                if (!addActionAdapter.status) {
                    AddActionActivity.position = position
                    mode = 1
                    DrameLor.from(this)
                        .toNewSceneSelectConditionActivity()
                        .setDevice(device)
                        .go()
                }
            }
        }

        initDeviceList()
        // Keeps devicePropList current for the temperature text and checkRuleSendAgain; removed in
        // onDestroy.
        deviceStatusChangedListener = deviceService.addDeviceStatusChangedListener {
            onNetStatusChanged { _, _, _ -> }
            // Each update replaces the whole property map of the matching device. Ids that are not
            // in devicelist are ignored.
            onPropertyStatusChanged { _, id, propList ->
                val device = devicelist.find { id == it.devId }
                device?.devicePropList = propList
            }
        }
    }

    private fun initTitleBar() {
        setTitleBarText(sceneBean.sceneName)
        setRightEnable(false)
        setTitleBarLeftClick {
            backCheckSceneType()
        }
        // An empty sceneId means the scene is new, so it is created. A loaded scene saves only
        // while the right text reads save, which any edit sets through setRightEnable; otherwise
        // the tap opens the scene's settings screen.
        setTitleBarRightClick {
            when (sceneBean.sceneId) {
                "" -> {
                    createScene()
                }
                else -> {
                    if (titleBarRight == getString(R.string.save)) {
                        updateScene()
                    } else {
                        goActivity(this, "Scene_SettingAutomationActivity")
                    }
                }
            }
        }
    }

    private fun initNormalView() {
        ll_if_container.addView(inflate(R.layout.item_add_condition1))
        ll_then_container.addView(inflate(R.layout.item_add_condition2))
    }

    /**
     * Fills the screen for an existing scene. It runs from initDeviceList's success, so names can
     * be looked up in devicelist.
     */
    internal fun initEditView() {
        if (sceneBean.sceneId.isEmpty()) return
        // This local mode shadows the companion mode and only holds the first-line text of the if
        // row.
        var mode = ""
        var date = ""

        // Type "3" shows the first trigger's source device name and its status text. Other types
        // use the mode and repeat text from the scene utils, and only the else branch adds the
        // footer here.
        when (sceneBean.sceneType) {
            "2" -> {
                mode = getIfMode(this)
                date = getRepeatAndDate(this)
            }
            "3" -> {
                if (sceneBean.sceneTrigCondition.isEmpty()) return
                val trig = sceneBean.sceneTrigCondition[0]
                val sourceDevice = devicelist.find {
                    trig.deviceId == it.devId
                }
                mode = sourceDevice?.devNickName ?: ""
                date = getTextContent(this, trig.statusName, true)
                if (sourceDevice != null) {
                    // The unit in the text follows the device's f_temp_in reading: above 100, °C
                    // text becomes °F. For example, "25°C" with statusParamValue 25 and f_temp_in
                    // 120 has "25" replaced by celsiusToFahrenheit("25") and °C by °F.
                    if(date.contains("°C")){
                        val tempIn = sourceDevice.devicePropList["f_temp_in"]
                        val statusValue = (tempIn as? Number)?.toInt()
                        if(statusValue != null && statusValue>100){
                            date=date.replace("${trig.statusParamValue}", celsiusToFahrenheit("${trig.statusParamValue}"),false)
                                .replace("°C","°F",false)
                        }
                    }else if(date.contains("°F")){
                        // Below 100, °F text becomes °C. Here the number searched for is
                        // statusParamValue minus 100, so a value of 177 looks for "77".
                        val tempIn = sourceDevice.devicePropList["f_temp_in"]
                        val statusValue = (tempIn as? Number)?.toInt()
                        if(statusValue != null && statusValue<100){
                            date=date.replace("${trig.statusParamValue-100}", fahrenheitToCelsius("${trig.statusParamValue-100}"),false)
                                .replace("°F","°C",false)
                        }
                    }
                }
            }
            else -> {
                mode = getIfMode(this)
                date = getRepeatAndDate(this)
                addActionAdapter.addFooterView(footView)
            }
        }
        // One row a command, at the command's index; a command named "null" has no row, so it is
        // dropped.
        sceneBean.cmdList.removeAll { it.cmdName == "null" }
        sceneBean.cmdList.forEach { cmd ->
            val name =
                devicelist.find { cmd.deviceId == it.devId }?.devNickName ?: cmd.deviceName
            list.add(SecondStepEntity(0, name, ""))
        }
        // Empty right text with the more icon marks an unedited loaded scene. The title click then
        // opens settings, and back leaves without asking.
        setTitleBarRight("")
        setTitleBarRight(R.drawable.ic_automation_more)
        setTitleBarRightEnable(true)
        initIfConditionView(
            mode,
            date
        )
        initThenConditionView(false)
        addActionAdapter.notifyDataSetChanged()

        //hide add action
        if (sceneBean.sceneType == "2" && sceneBean.sceneId.isNotEmpty())
            iv_setting_mission_add_action.gone()
    }

    /**
     * Routes taps on these four views to onWidgetsClick.
     */
    override fun setListeners() {
        click(
            ll_if_container,
            ll_then_container,
            iv_setting_mission_add_action,
            footView.rl_add_more_footer_item
        )
    }

    /**
     * The condition picker posts this event, and it is delivered on the main thread. Save is
     * enabled only if actions already exist. For type "3" the second line is the repeat value run
     * through getTextContent; otherwise it is repeat and time joined by two spaces.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getFirstStep(firstStepEvent: FirstStepEvent) {
        setRightEnable(sceneBean.cmdList.isNotEmpty())

        val conditionDevice = firstStepEvent.condition
        val actionTime =
            if (sceneBean.sceneType == "3") getTextContent(this, firstStepEvent.repeat, true) else "${firstStepEvent.repeat}  ${firstStepEvent.time}"

        initIfConditionView(
            conditionDevice,
            actionTime
        )
        // A new type "3" condition discards every action, so the actions must be picked again.
        if (sceneBean.sceneType == "3") {
            sceneBean.cmdList.clear()
            list.clear()
            addActionAdapter.notifyDataSetChanged()
            initThenConditionView(true)
            setRightEnable(false)
            addActionAdapter.status = false
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getSecondStep(secondStepEvent: SecondStepEvent) {
        setRightEnable(true)
        initThenConditionView(false)

        //hide add action
        if (sceneBean.sceneType == "2" && sceneBean.sceneId.isNotEmpty())
            iv_setting_mission_add_action.gone()

        SecondStepEntity(0, secondStepEvent.device, "").run {
            if (position != -1) {
                list[position] = this
                position = -1
            } else
                list.add(this)
        }

        // Only type "1" shows the add more footer, added once with the first action (a loaded
        // scene has it already).
        when (sceneBean.sceneType) {
            "1" -> {
                if (list.size == 1 && footView.parent == null) {
                    addActionAdapter.addFooterView(footView)
                }
            }
            else -> {
                // Other types save only their first command (see createScene), and any footer is
                // removed.
                addActionAdapter.removeAllFooterView()
            }
        }
        addActionAdapter.notifyDataSetChanged()
    }

    override fun onWidgetsClick(v: View) {
        if (v == ll_if_container) {
            // Mode 0 tells the pickers a condition is being chosen. Type "1" has no condition
            // picker, so tapping the if row does nothing.
            mode = 0
            when (sceneBean.sceneType) {
                "1" -> {
                    return
                }
                "2" -> {
                    goActivity(this, "Scene_DefiniteTimeActivity")
                }
                "3" -> {
                    goActivity(this, "Scene_SceneSelectDeviceActivity")
                }
                else -> {
                    goActivity(this, "Scene_ConditionActivity")
                }
            }
        } else if (v == ll_then_container) {
            // The then placeholder opens the device picker only once a scene type is set, with
            // position -1 so the pick is appended.
            if (sceneBean.sceneType.isNotEmpty()) {
                mode = 1
                position = -1
                goActivity(this, "Scene_SceneSelectDeviceActivity")
            }
        } else if (v == iv_setting_mission_add_action) {
            // The add icon toggles the adapter's status, which the item click handler treats as
            // delete mode. Entering it drops the footer and disables save; leaving it re-enables
            // save and restores the footer for type "1". Passing isSetting as true keeps the
            // current right text, so an unedited loaded scene keeps its more icon.
            addActionAdapter.status = !addActionAdapter.status
            if (addActionAdapter.status) {
                addActionAdapter.removeFooterView(footView)
                setRightEnable(false, true)
            } else {
                setRightEnable(true, true)
                if (sceneBean.sceneType == "1")
                    addActionAdapter.addFooterView(footView)
            }
        } else if (v == footView.rl_add_more_footer_item) {
            position = -1
            mode = 1
            goActivity(this, "Scene_SceneSelectDeviceActivity")
        }
    }

    /**
     * initEditView waits for this list. On failure only a toast is shown, and a loaded scene's
     * rows are not built.
     */
    private fun initDeviceList() {
        deviceService.getDeviceList {
            success {
                this@AddActionActivity.devicelist.clear()
                this@AddActionActivity.devicelist.addAll(it)
                initEditView()
            }
            failure { showToast(getString(R.string.request_error)) }
        }
    }

    private fun createScene() {
        log("TAGsss-->", sceneBean.toJson())
        // Type "1" scenes are saved with status "2". All other types are saved with "1", and their
        // cmdList is cut down to its first command.
        when (sceneBean.sceneType) {
            "1" -> {
                sceneBean.status = "2"
            }
            else -> {
                sceneBean.status = "1"
            }
        }
        if (sceneBean.sceneType != "1") {
            sceneBean.cmdList.first().run {
                sceneBean.cmdList.clear()
                sceneBean.cmdList.add(this)
            }
        }
        showLoadingDialog(false)
        sceneService.savaScene(sceneBean) {
            success {
                // checkRuleSendAgain runs before the screen closes, while devicelist and sceneBean
                // are still held.
                checkRuleSendAgain()
                dismissLoadingDialog()
                operationSuccess()
            }
            failure {
                dismissLoadingDialog()
                // Clearing sceneId keeps the scene treated as new, so the next save tap calls
                // createScene again. Each listed failure code picks its own toast.
                sceneBean.sceneId = ""
                when (it) {
                    FailureBean.NO_TEMPLATE_ERROR->{
                        showToast(getString(R.string.no_available_schedule))
                    }
                    FailureBean.ERR_RULE_MAXIMUM_LIMIT->{
                        showToast(getString(R.string.max_condition_limit))
                    }
                    else ->{
                        showToast(getString(R.string.automation_create_fail))
                    }
                }
            }
        }
    }

    private fun updateScene() {
        log("TAGsss-->", sceneBean.toJson())
        // Commands are trimmed the same way as in createScene, but status is left as loaded.
        if (sceneBean.sceneType != "1") {
            sceneBean.cmdList.first().run {
                sceneBean.cmdList.clear()
                sceneBean.cmdList.add(this)
            }
        }
        showLoadingDialog(false)
        sceneService.savaScene(sceneBean) {
            success {
                checkRuleSendAgain()
                dismissLoadingDialog()
                operationSuccess()
            }
            failure {
                dismissLoadingDialog()
                showToast(getString(R.string.automation_update_fail))
            }
        }
    }

    internal fun operationSuccess() {
        // This also closes every AddSceneActivity still open, so a successful save returns past
        // the whole creation flow.
        ActivityMgr.activities().filterIsInstance<AddSceneActivity>()
            .forEach { it.finish() }
        finish()
    }

    override fun onBackPressed() {
        backCheckSceneType()
    }


    private fun setRightEnable(enable: Boolean, isSetting: Boolean = false) {
        // Unless isSetting is true, the right text is forced to save, which marks the scene as
        // edited for the title click and for backCheckSceneType. The icon follows enable only
        // while the text is save.
        if (!isSetting) {
            setTitleBarRight(getString(R.string.save))
            setTitleBarRight(
                if (enable) {
                    R.drawable.ic_save
                } else {
                    R.drawable.ic_save_grey
                }
            )
        }
        if (titleBarRight == getString(R.string.save)) {
            setTitleBarRight(
                if (enable) {
                    R.drawable.ic_save
                } else {
                    R.drawable.ic_save_grey
                }
            )
        }
        setTitleBarRightEnable(enable)
    }


    private fun initIfConditionView(
        mode: String?,
        action: String?
    ) {
        // The if placeholder is replaced with the shared conditionView. INVISIBLE for type "1"
        // hides rtl_right but keeps its space in the layout.
        ll_if_container.removeAllViews()
        ll_if_container.addView(conditionView)
        conditionView.run {
            tv_add_condition_device.text = mode
            tv_add_condition_action.text = action
            rtl_right.visibility = if (sceneBean.sceneType == "1") View.INVISIBLE else View.VISIBLE

        }
    }

    private fun initThenConditionView(isEmpty: Boolean) {
        // True shows the then placeholder and hides the add icon; false, used once actions exist,
        // does the reverse.
        ll_then_container.visibility = if (isEmpty) View.VISIBLE else View.GONE
        iv_setting_mission_add_action.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    private fun backCheckSceneType() {
        // A loaded scene showing the save text has edits not yet saved, so leaving asks first. The
        // dialog's positive button finishes without saving.
        if (sceneBean.sceneId.isNotEmpty() && titleBarRight == getString(R.string.save)) {
            HiSmartDialog.Builder(this)
                .setTitle(getString(R.string.exit_edit_title))
                .setMessage(getString(R.string.exit_edit_content))
                .setPositiveButton(getString(R.string.ok), R.color.blue_default) {
                    finish()
                }.create().show()
        } else {
            finish()
        }
    }

    internal fun checkRuleSendAgain() {
        // For type "3" scenes, each trigger is checked against the source device's current
        // property. If the condition already holds, t_power is sent at once to the first command's
        // device: 0 when that command's name contains "close", otherwise 1.
        if(sceneBean.sceneType!="3")
            return
        sceneBean.sceneTrigCondition.forEach { trig ->
            val sourceDevice =
                devicelist.find { it.devId == trig.deviceId }

            // Nothing is sent while the first command's device is not in devicelist.
            val targetDevice = devicelist.firstOrNull {
                it.devId == sceneBean.cmdList[0].deviceId
            } ?: return@forEach

            if (sourceDevice == null) return@forEach
            // Operate type "5" fires when the value is at least statusParamValue, and "6" fires
            // when it is below. For example, a threshold of 30 and a value of 32 fire for "5"
            // only. The send results are ignored.
            if (trig.operateType == "5"){
                val statusValue = sourceDevice.devicePropList[trig.statusValue]
                // A property that is absent or not numeric skips this trigger.
                val value = (statusValue as? Number ?: return@forEach).toInt()
                if(value>=trig.statusParamValue){
                    deviceService.sendControlProps(
                        targetDevice.wifiId,
                        targetDevice.devId,
                        hashMapOf("t_power" to (if (sceneBean.cmdList.first().cmdName.contains("close")) 0L else 1L))
                    ) {
                        success {  }
                        failure {  }
                    }
                }
            }
            if (trig.operateType == "6"){
                val statusValue = sourceDevice.devicePropList[trig.statusValue]
                val value = (statusValue as? Number ?: return@forEach).toInt()
                if(value<trig.statusParamValue){
                    deviceService.sendControlProps(
                        targetDevice.wifiId,
                        targetDevice.devId,
                        hashMapOf("t_power" to (if (sceneBean.cmdList.first().cmdName.contains("close")) 0L else 1L))
                    ) {
                        success {  }
                        failure {  }
                    }
                }
            }

        }
    }


    override fun bindLayout(): Int = R.layout.activity_add_action

    override fun onDestroy() {
        super.onDestroy()
        // The shared sceneBean is reset so the next screen starts with an empty scene. The
        // listener is removed so this activity stops getting device updates.
        sceneBean = SceneBean()
        deviceStatusChangedListener?.let {
            deviceService.removeDeviceStatusChangedListener(it)
        }
    }
}
