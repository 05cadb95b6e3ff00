/*
 * Shows the user's scenes in a pull-to-refresh list and lets them open, run, enable or disable
 * each one. A load fetches the device list first and only then the scene list, so the adapter
 * always gets devices before it shows scenes. A device-change listener added in initWidgets keeps
 * deviceList current until onDestroy removes it. After each run the scene's status is set to "3"
 * for ten seconds, which blocks running it again. Enabling a scene of type "3" resends the device
 * properties that its trigger conditions read.
 */
package com.zalmevik.scene.fragment

import android.os.CountDownTimer
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zalmevik.baseutils.base.BaseFragment
import com.zalmevik.baseutils.util.goActivity
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.baseutils.view.HiSmartDialog
import com.zalmevik.hismartsdk.getDeviceService
import com.zalmevik.hismartsdk.getSceneService
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.hismartsdk.service.device.bean.DeviceNetStatusEnum
import com.zalmevik.hismartsdk.service.scene.bean.SceneBean
import com.zalmevik.scene.R
import com.zalmevik.scene.activity.AddActionActivity
import com.zalmevik.scene.adapter.SceneAdapter
import kotlinx.android.synthetic.main.fragment_smart.*
import kotlinx.android.synthetic.main.item_scene_empty.view.*
import pers.victor.ext.findColor
import pers.victor.ext.inflate

class SmartFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * The adapter is given this same list and the code changes it in place, so each change needs a
     * notify call. Positions from the adapter's callbacks index into this list.
     */
    private val sceneList = mutableListOf<SceneBean>()
    private lateinit var adapter: SceneAdapter
    /**
     * Filled both by initSceneList and by the change listener. Scene commands and trigger
     * conditions look their device up here by devId.
     */
    private var deviceList = arrayListOf<DeviceBean>()
    /**
     * Keeps the value returned by addDeviceListChangedListener so that onDestroy can pass it to
     * removeDeviceListChangedListener.
     */
    private var deviceChangeCallback: ((list: MutableList<DeviceBean>) -> Unit)? = null

    /**
     * Starts as true, so onResume loads nothing until onHiddenChanged(false) has run at least
     * once.
     */
    private var hiddenTag: Boolean = true

    override fun useTitleBar(): Boolean = false

    override fun initWidgets() {
        setTitleBarRightClick {
            activity?.run { goActivity(this, "Scene_AddSceneActivity") }
        }
        // A zero change duration stops notifyItemChanged from cross-fading a row each time a
        // scene's status flips.
        rv_smart_fg.itemAnimator?.changeDuration = 0

        rv_smart_fg.layoutManager = LinearLayoutManager(mContext)

        // activity!! throws if the fragment is not attached when widgets are set up.
        adapter = SceneAdapter(activity!!, sceneList)
        val emptyView = inflate(R.layout.item_scene_empty)
        emptyView.btn_add_automation.setOnClickListener {
            activity?.run { goActivity(this, "Scene_AddSceneActivity") }
        }
        adapter.emptyView = emptyView
        rv_smart_fg.adapter = adapter
        srl_smart.setColorSchemeColors(findColor(R.color.blue_default))
        srl_smart.setOnRefreshListener(this)
        // The tapped bean is stored in a static field on AddActionActivity before that screen is
        // started.
        adapter.setOnItemClickListener { _, _, position ->
            AddActionActivity.sceneBean = sceneList[position]
            activity?.let {
                goActivity(it, "Scene_AddActionActivity")
            }
        }
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_scene_execution_item -> {
                    // setBtnStatus sets status "3" right after an execution, so a second tap
                    // within the ten-second window only shows a hint.
                    if (sceneList[position].status == "3") {
                        showToast(getString(R.string.execute_again_hint))
                        return@setOnItemChildClickListener
                    }
                    for (scenePropertiesBean in sceneList[position].cmdList) {
                        // Unknown or offline devices stop the scene from being executed
                        val deviceBean =
                            deviceList.firstOrNull { it.devId == scenePropertiesBean.deviceId }
                                ?: return@setOnItemChildClickListener
                        if (deviceBean.deviceNetStatus == DeviceNetStatusEnum.OFFLINE) {
                            deviceOffLineDialog(deviceBean.devNickName)
                            return@setOnItemChildClickListener
                        }
                    }
                    // Reached only when every command's device was found and none was offline.
                    sceneList[position].run {
                        exeScene(sceneId, position)
                    }
                }
                R.id.switch_display_scene -> {
                    // "1" closes the scene and a successful close stores "2"; "2" opens it and
                    // stores "1". Any other status, including "3" during the cooldown, makes the
                    // switch do nothing.
                    when (sceneList[position].status) {
                        "1" -> {
                            closeScene(position, view)
                        }
                        "2" -> {
                            openScene(position, view)
                        }
                        else -> {

                        }
                    }
                }
                else -> {

                }
            }
        }
        // Only swaps the device data and redraws the list. Scenes are not reloaded.
        deviceChangeCallback = getDeviceService().addDeviceListChangedListener {
            deviceList.clear()
            deviceList.addAll(it)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!hiddenTag) {
            showLoadingDialog()
            initSceneList()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        hiddenTag = hidden
        if (!hidden) {
            showLoadingDialog()
            initSceneList()
        }
    }

    /**
     * The scene request is sent only after the device request succeeds. A failure at either step
     * dismisses the loading dialog and stops the refresh spinner.
     */
    private fun initSceneList() {
        getDeviceService().getDeviceList {
            this.success {
                deviceList.clear()
                deviceList.addAll(it)
                getSceneService().getSceneList(true) {
                    this.success {
                        dismissLoadingDialog()
                        sceneList.clear()
                        sceneList.addAll(it)
                        // Sorts in place by name, so every position used later refers to the
                        // sorted order.
                        sceneList.sortBy { it.sceneName }
                        adapter.setDevList(deviceList)
                        adapter.notifyDataSetChanged()
                        // The synthetic view can be null once the fragment's view is gone, so
                        // refresh state is touched only while it exists.
                        if (srl_smart == null) {
                            return@success
                        }
                        if (srl_smart.isRefreshing) {
                            srl_smart.isRefreshing = false
                        }
                    }
                    this.failure {
                        dismissLoadingDialog()
                        srl_smart?.isRefreshing = false
                    }
                }
            }
            this.failure {
                dismissLoadingDialog()
                srl_smart?.isRefreshing = false
            }
        }
    }

    /**
     * A pull-to-refresh reloads the data without showing the loading dialog, because the swipe
     * spinner is already showing.
     */
    override fun onRefresh() {
        initSceneList()
    }

    /**
     * Both outcomes call setBtnStatus, so the ten-second block starts even when execution fails.
     */
    private fun exeScene(sceneId: String, position: Int) {
        showLoadingDialog()
        getSceneService().exeScene(sceneId) {
            this.success {
                dismissLoadingDialog()
                setBtnStatus(position)
            }
            this.failure {
                dismissLoadingDialog()
                setBtnStatus(position)
            }
        }
    }


    /**
     * The switch view is toggled only on success, so it matches the last state the service
     * accepted.
     */
    private fun closeScene(position: Int, view: View) {
        showLoadingDialog()
        getSceneService().closeScene(sceneList[position].sceneId) {
            this.success {
                view.isSelected = !view.isSelected
                dismissLoadingDialog()
                notifyAdapter("2", position)
            }
            this.failure {
                dismissLoadingDialog()
            }
        }
    }

    private fun openScene(position: Int, view: View) {
        showLoadingDialog()
        getSceneService().openScene(sceneList[position].sceneId) {
            this.success {
                view.isSelected = !view.isSelected
                dismissLoadingDialog()
                notifyAdapter("1", position)
                // Runs after notifyAdapter has marked the scene "1", and reads the same list
                // position.
                checkRuleSendAgain(position)
            }
            this.failure {
                dismissLoadingDialog()
            }
        }

    }

    /**
     * Stores the new status on the bean in place and redraws the whole list.
     */
    private fun notifyAdapter(type: String, position: Int) {
        sceneList[position].status = type
        adapter.notifyDataSetChanged()
    }

    override fun bindLayout(): Int = R.layout.fragment_smart

    override fun setListeners() {
        // Tapping the title bar scrolls the list back to the top.
        click(iv_add_action_smart, rl_title_bar)
    }

    override fun onWidgetsClick(v: View) {
        when (v) {
            iv_add_action_smart -> {
                activity?.apply {
                    goActivity(this, "Scene_AddSceneActivity")
                }
            }
            rl_title_bar -> {
                rv_smart_fg.smoothScrollToPosition(0)
            }
        }
    }

    /**
     * Without this removal the listener would keep calling into a destroyed fragment's adapter.
     */
    override fun onDestroy() {
        super.onDestroy()
        deviceChangeCallback?.let {
            getDeviceService().removeDeviceListChangedListener(it)
        }
    }

    /**
     * 设备离线提示
     * @param devNickName 设备的昵称
     */
    private fun deviceOffLineDialog(devNickName: String) {
        // The device's nickname is put into the formatted string resource. The positive button has
        // no action of its own.
        HiSmartDialog.Builder(activity!!)
            .setMessage(String.format(activity!!.getString(R.string.turned_on_or_offline_hind),
                devNickName))
            .setNegativeButtonStatus()
            .setPositiveButton(activity!!.getString(R.string.ok), R.color.blue_default) {
            }
            .create().show()
    }

    /**
     * Keeps both the bean and its old status, so the restore does not depend on position. For
     * example, a scene at "1" becomes "3" and goes back to "1" after ten seconds.
     */
    private fun setBtnStatus(position: Int) {
        val scene = sceneList[position]
        val status = scene.status
        scene.status = "3"
        adapter.notifyItemChanged(position)
        // Both the duration and the tick interval are 10 000 ms, so onTick does no work. After 10
        // s the scene gets its own status back, which ends the window in which repeat execution
        // is refused; a list reloaded meanwhile holds new beans and is left as it is.
        object : CountDownTimer(10 * 1000, 10 * 1000) {
            override fun onFinish() {
                scene.status = status
                // The row is looked up again by identity, because the bean's index may have
                // changed. A result of -1 skips the redraw.
                sceneList.indexOf(scene).takeIf { it >= 0 }?.let { adapter.notifyItemChanged(it) }
            }

            override fun onTick(millisUntilFinished: Long) {

            }
        }.start()
    }

    /**
     * Only scenes of type "3" are handled. Conditions whose device is not in deviceList are
     * skipped.
     */
    private fun checkRuleSendAgain(position: Int) {
        val sceneBean = sceneList[position]
        if (sceneBean.sceneType != "3") return
        for (condition in sceneBean.sceneTrigCondition) {
            var device =
                deviceList.firstOrNull { it.devId == condition.deviceId } ?: continue
            // For operateType "1", a command is sent only when the device's current value already
            // equals the condition's target. For example, with property "power" at target 1 and
            // current value 1, it sends power=1 again.
            if (condition.operateType == "1") {

                if (device.devicePropList[condition.statusValue] == condition.statusParamValue) {
                    val command =
                        hashMapOf<String, Any>(condition.statusValue to condition.statusParamValue.toLong())
                    // The success and failure handlers are empty, so the outcome of each send is
                    // never shown.
                    getDeviceService().sendControlProps(device.wifiId,
                        device.devId,
                        command) {
                        this.success {
                        }
                        this.failure {
                        }
                    }
                }
            } else {
                // Otherwise the current property value is resent, a number (the condition is
                // skipped without one). A Float is truncated toward zero, so 23.7 becomes 23.
                val propValue = device.devicePropList[condition.statusValue]
                val value = if (propValue is Float) {
                    propValue.toInt().toLong()
                } else
                    (propValue as? Number ?: continue).toLong()

                // The command holds a single property, the one the condition names, set to the
                // current value.
                val command =
                    hashMapOf<String, Any>(condition.statusValue to value)
                getDeviceService().sendControlProps(device.wifiId,
                    device.devId,
                    command) {
                    this.success {
                    }
                    this.failure {
                    }
                }
            }

        }
    }

}
