/*
 * Lists the user's devices so one can be picked for a scene, then opens a condition screen for the
 * chosen device. Filtering and navigation depend on shared static state in AddActionActivity (mode
 * and sceneBean). initWidgets wires the adapter to the devicelist instance and starts initList.
 * initList loads devices, then scenes, filters the result into devicelist in place and notifies
 * the adapter.
 */
package com.zalmevik.scene.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.log
import com.zalmevik.hismartsdk.getDeviceService
import com.zalmevik.hismartsdk.getSceneService
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.scene.R
import com.zalmevik.scene.adapter.SceneBrandsAdapter
import kotlinx.android.synthetic.main.activity_select_brands.*
import pers.victor.ext.inflate
import dramelor.module.appscene.DrameLor

class SceneSelectDeviceActivity : BaseActivity<BasePresenter>() {
    lateinit var adapter: SceneBrandsAdapter
    val TAG = "SceneSelectDeviceActivity"
    /**
     * The adapter holds this same instance, so it is cleared and refilled in place and never
     * reassigned.
     */
    var devicelist: ArrayList<DeviceBean> = ArrayList()
    /**
     * Inflated only on first access, which is the setEmptyView call in initWidgets.
     */
    private val emptyView: View by lazy {
        inflate(R.layout.item_device_empty_scene)
    }

    override fun bindLayout() = R.layout.activity_select_brands

    override fun initWidgets() {
        setTitleBarText(R.string.select_device)
        rv_select_brands.layoutManager = LinearLayoutManager(this)
        adapter = SceneBrandsAdapter(devicelist)
        log(
            TAG, "initWidgets--mode: " + AddActionActivity.mode + ", " +
                    AddActionActivity.sceneBean.sceneType
        )
        rv_select_brands.adapter = adapter
        // Shown whenever devicelist is empty: while loading, and also when filtering leaves no
        // device.
        adapter.setEmptyView(emptyView)
        // Loading is asynchronous, so the list is filled after initWidgets returns.
        initList()
        adapter.setOnItemClickListener { adapter, view, position ->
            val item = devicelist[position]
            // Mode 0 opens the old condition screen, and any other mode opens the new one.
            if (AddActionActivity.mode == 0) {
                //如果是场景，走旧场景的选择条件
                DrameLor.from(this).toSceneSelectConditionActivity()
                    .setDevice(item).go()
            } else {
                //如果是自动化，走新场景的选择条件
                goSceneSelectConditionActivity(item)
            }

        }

    }

    /**
     * 跳转到选择条件页面
     */
    private fun goSceneSelectConditionActivity(item: DeviceBean) {
        //新场景条件页面
        DrameLor.from(this).toNewSceneSelectConditionActivity().setDevice(item).go()
    }

    override fun setListeners() {
    }

    private fun initList() {
        // Dismissed in either scene-list callback; a failed device load finishes the activity
        // instead.
        showLoadingDialog()
        getDeviceService().getDeviceList {
            it.success { devices ->
                log(TAG, "initList--devicelist11: " + devices)
                // Scenes are requested only after devices arrive, so both lists are available when
                // filtering.
                getSceneService().getSceneList(false) {
                    it.success { scenes ->
                        dismissLoadingDialog()
                        // Cleared before refilling so that a repeated load does not duplicate
                        // entries.
                        devicelist.clear()
                        // In mode 1, a device is dropped if its devId already appears as a
                        // deviceId in cmdList. For example, devices A and B with a cmdList holding
                        // A leave only B.
                        var result = if (AddActionActivity.mode == 1) {
                            val actionDev =
                                AddActionActivity.sceneBean.cmdList
                            //排除已在执行动作中的设备
                            devices.filter { device ->
                                !actionDev.any { it.deviceId == device.devId }
                            }
                        } else {
                            devices
                        }
                        log(TAG, "initList--result: $result")
                        val scenType = AddActionActivity.sceneBean.sceneType
                        //以下两种场景类型执行动作中只能选择属于自己的设备
                        if (scenType == "2" || scenType == "3") {
                            // Devices whose devTypeName contains "Refrigerator" are always
                            // dropped, and scene types "2" and "3" further keep only devices whose
                            // isAdmin() returns "1".
                            devicelist.addAll(result.filter { device ->
                                !device.devTypeName.contains("Refrigerator")
                            }.filter { device ->
                                //筛选出admin设备
                                device.isAdmin() == "1"
                            })
                        } else {
                            devicelist.addAll(result.filter { device ->
                                !device.devTypeName.contains("Refrigerator")
                            })
                        }

                        log(TAG, "initList--devicelist22: " + devicelist.toString())
                        if (AddActionActivity.mode == 1 &&
                            AddActionActivity.sceneBean.sceneType == "3"
                        ) {
                            //如果是自动化场景,并且当前场景类型为联动场景的话,则一个条件只能选择一台设备
                            //先找出和当前联动条件一样的场景
                            val sameScene = scenes.filter {
                                // Keeps only scenes of type "3".
                                if (it.sceneType == "3") {
                                    true
                                } else {
                                    false
                                }
                            }
                            // For each other scene whose first trigger condition matches the
                            // current one, that scene's first command device is removed. first()
                            // requires both lists to be non-empty.
                            sameScene.forEach { scene ->
                                if (scene.sceneTrigCondition.first() == AddActionActivity.sceneBean.sceneTrigCondition.first()
                                ) {
                                    //如果这个场景的联动条件和当前场景条件相同,则在设备列表中删除掉这个相同条件已经被选择的设备
                                    var index = -1
                                    // Only the last matching index survives the loop, so at most
                                    // one entry is removed per matching scene.
                                    devicelist.forEachIndexed { i, deviceBean ->
                                        if (deviceBean.devId == scene.cmdList.first().deviceId
                                            && AddActionActivity.sceneBean.sceneId != scene.sceneId
                                        ) {
                                            index = i
                                        }
                                    }
                                    if (index != -1) {
                                        devicelist.removeAt(index)
                                    }


                                }
                            }
                        }

                        // Ordered by devNickName in ascending order.
                        if (devicelist.size > 1) {
                            devicelist.sortBy { it.devNickName }
                        }

                        // Called once, after every in-place change to devicelist.
                        adapter.notifyDataSetChanged()
                    }
                    it.failure {
                        dismissLoadingDialog()
                    }
                }
            }
            // If the device list fails to load, the activity closes.
            it.failure {
                finish()
            }
        }
    }

    override fun onWidgetsClick(v: View) {
    }

}
