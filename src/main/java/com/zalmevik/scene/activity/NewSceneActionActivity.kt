/*
 * Lets the user pick one action for a single device property while building a scene, and returns
 * that choice to the caller. The device, property and already selected content come from lateinit
 * fields, so they must be set before initWidgets runs. initList builds candidates with
 * analysisFile and narrows them by device type and current mode, and the adapter then shows that
 * same list. A tap returns result code 101 with the chosen name, command id and property, and
 * closes the screen.
 */
package com.zalmevik.scene.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.Nil
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.scene.R
import com.zalmevik.scene.adapter.SceneActionAdapter
import com.zalmevik.scene.entity.ActionEntity
import com.zalmevik.scene.util.analysisFile
import com.zalmevik.scene.util.getDeviceType
import kotlinx.android.synthetic.main.activity_select_action.*
import dramelor.module.appscene.DrameLor

class NewSceneActionActivity:BaseActivity<Nil>() {

    //property选择项名称
    lateinit var actionName: String

    //设备
    lateinit var device: DeviceBean

    //设备状态属性
    lateinit var property: String

    /**
     * Choices already made in the scene; only substring checks are run on it, so a key that is
     * absent leaves the list unfiltered.
     */
    lateinit var selectedContent: String


    /**
     * Lazily built so getString runs on first access, after the activity has a context.
     */
    val switch: ArrayList<String> by lazy { arrayListOf(getString(R.string.close_machine), getString(R.string.open_machine)) }
    val temperature: ArrayList<String> by lazy { arrayListOf(getString(R.string.temperature_higher), getString(R.string.temperature_lower)) }
    val humidity: ArrayList<String> by lazy { arrayListOf(getString(R.string.humidity_higher), getString(R.string.humidity_lower)) }
    private lateinit var sceneActionAdapter: SceneActionAdapter
    private var list: ArrayList<ActionEntity> = arrayListOf()

    override fun initWidgets() {
        // The lateinit fields are read right after this, and reading any of them while unset
        // throws UninitializedPropertyAccessException.
        DrameLor.inject(this)
        setTitleBarText(actionName)
        // Must come before the adapter is created, because initList reassigns the list field, and
        // the adapter and click handler must share that instance.
        initList()
        sceneActionAdapter = SceneActionAdapter(list)
        sceneActionAdapter.property = property
        rv_select_action.layoutManager = LinearLayoutManager(this)
        rv_select_action.adapter = sceneActionAdapter
        sceneActionAdapter.setOnItemClickListener { adapter, view, position ->
            val actionEntity = list[position]
            // Writes into the intent that started this activity, so its original extras are
            // returned along with the result.
            intent.putExtra("actionName", actionEntity.name)
            intent.putExtra("cmdId", actionEntity.cmdId)
            intent.putExtra("property",property)
            setResult(101, intent)
            finish()
        }
    }

    override fun bindLayout(): Int = R.layout.activity_select_action

    override fun setListeners() {

    }

    override fun onWidgetsClick(v: View) {
    }

    private fun initList() {
        list = analysisFile(list, device, property)
        val deviceType = getDeviceType(device.devTypeCode)

        // 按设备类型和当前选中的状态过滤可选动作，null 表示不过滤
        val filteredList = when (deviceType) {
            // The dehumidify check runs first, so content holding both mode keys keeps only low.
            0 -> {
                when (property) {
                    "wind_speed" -> {
                        if (selectedContent.contains("mode.dehumidify")) {
                            list.filter { it.name == "low" }
                        } else if (selectedContent.contains("mode.wind")) {//送风模式下的风速不能有auto值
                            list.filter { it.name != "auto" }
                        } else {
                            null
                        }
                    }
                    else -> {
                        null
                    }
                }
            }
            1 -> {
                when (property) {
                    "power_on_off" -> {
                        // Example: content with power_on_off.open keeps only the close action, and
                        // content with neither key keeps every action.
                        if (selectedContent.contains("power_on_off.open")) { //打开后就只有关闭的动作了
                            list.filter { it.name != "open" }
                        } else if (selectedContent.contains("power_on_off.close")) {//相反
                            list.filter { it.name != "close" }
                        } else {
                            null
                        }
                    }
                    "wind_speed" -> {
                        if (selectedContent.contains("mode.automaticity")) {
                            list.filter { it.name == "auto" }
                        } else {
                            null
                        }
                    }
                    else -> {
                        null
                    }
                }
            }
            else -> {
                //通用类型的风速过滤
                when (property) {
                    "wind_speed" -> {
                        if (selectedContent.contains("mode.dehumidify")) {
                            list.filter { it.name == "low" }
                        } else if (selectedContent.contains("mode.wind")) {//送风模式下的风速不能有auto值
                            list.filter { it.name != "auto" }
                        } else {
                            null
                        }
                    }
                    else -> {
                        null
                    }
                }
            }
        }

        // filter built a new list, so clearing the field does not empty the data being copied
        // back; null skips this and keeps the full list.
        filteredList?.apply {
            this@NewSceneActionActivity.list.clear()
            this@NewSceneActionActivity.list.addAll(this)
        }


    }


}
