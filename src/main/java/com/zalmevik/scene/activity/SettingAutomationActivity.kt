/*
 * Settings screen for the automation scene held in the shared AddActionActivity.sceneBean: it
 * switches the scene on or off, opens it for editing, or deletes it after a confirmation dialog.
 * Each server action goes through sceneService, with a loading dialog shown before the call and
 * dismissed in its callbacks. After a successful call, the switch's selected state and the bean's
 * status string change together: "1" means on and "2" means off. The device list is loaded at
 * start so that reopening a scene of type "3" can resend its trigger values to matching devices.
 */
package com.zalmevik.scene.activity

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.baseutils.view.HiSmartDialog
import com.zalmevik.hismartsdk.deviceService
import com.zalmevik.hismartsdk.sceneService
import com.zalmevik.hismartsdk.service.FailureBean
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.scene.R
import pers.victor.ext.ActivityMgr
import pers.victor.ext.gone
import dramelor.module.appscene.DrameLor

class SettingAutomationActivity : BaseActivity<BasePresenter>() {

  private var devicelist = arrayListOf<DeviceBean>()

  override fun initWidgets() {

    DrameLor.inject(this)
    setTitleBarText(getString(R.string.automation_setting))

    // Scenes of type "1" get no on/off row or divider, so they cannot be toggled here.
    if (AddActionActivity.sceneBean
            .sceneType == "1"
    ) {
      findViewById<RelativeLayout>(R.id.rl_switch_setting_automation).gone()
      findViewById<View>(R.id.view_line1).gone()
    }
    // The switch is selected only when the shared status is "1".
    findViewById<TextView>(R.id.switch_display_scene_setting).isSelected = AddActionActivity.sceneBean
        .status == "1"

    // This fills devicelist, which checkRuleSendAgain searches. If a reopen succeeds before the
    // list arrives, no device matches and nothing is resent.
    initDeviceList()
  }

  override fun setListeners() {
    click(
        findViewById<TextView>(R.id.switch_display_scene_setting),
        findViewById<RelativeLayout>(R.id.rl_edit_setting_automation),
        findViewById<RelativeLayout>(R.id.rl_delete_setting_automation)
    )
  }

  override fun onWidgetsClick(v: View) {

    if (v == findViewById<TextView>(R.id.switch_display_scene_setting)) {
      // Any status other than "1" or "2" makes a tap do nothing.
      when (AddActionActivity.sceneBean
          .status) {
        "1"    -> {
          showLoadingDialog()
          sceneService.closeScene(
              sceneId = AddActionActivity.sceneBean
                  .sceneId
          ) {
            success {
              // The switch is flipped rather than set, so it relies on already matching the old
              // status.
              findViewById<TextView>(R.id.switch_display_scene_setting).isSelected =
                  !findViewById<TextView>(R.id.switch_display_scene_setting).isSelected
              dismissLoadingDialog()
              // Updating the shared bean makes the next tap take the other branch.
              notifyStatus("2")

            }
            failure { dismissLoadingDialog() }
          }
        }
        "2"    -> {
          showLoadingDialog()
          sceneService.openScene(sceneId = AddActionActivity.sceneBean.sceneId) {
            success {
              findViewById<TextView>(R.id.switch_display_scene_setting).isSelected =
                  !findViewById<TextView>(R.id.switch_display_scene_setting).isSelected
              dismissLoadingDialog()

              notifyStatus("1")
              // Trigger values are resent only after a successful reopen, never after closing.
              checkRuleSendAgain()


            }
            failure { dismissLoadingDialog() }
          }
        }

      }
    } else if (v == findViewById<RelativeLayout>(R.id.rl_edit_setting_automation)) {

      DrameLor.from(this)
          .toAddSceneActivity()
          .setIsEdit(true)
          .setScene(AddActionActivity.sceneBean)
          .go()
    } else if (v == findViewById<RelativeLayout>(R.id.rl_delete_setting_automation)) {
      HiSmartDialog.Builder(this, true)
          .setTitle(getString(R.string.delete_automation_warning))
          .setMessage(getString(R.string.automation_remove_hint))
          .setPositiveButton(
              getString(R.string.delete),
              R.color.red_default
          ) { _ ->

            showLoadingDialog(false)

            // Only an enabled scene of type "2" is closed first, and deleteScene runs from the
            // close callback, so deletion follows the close. If the close fails, deletion still
            // proceeds when the failure's text is "NO_SCENE_ERROR"; otherwise the scene stays.
            if (AddActionActivity.sceneBean
                    .sceneType == "2" &&
                AddActionActivity.sceneBean
                    .status == "1"
            ) {
              sceneService.closeScene(sceneId = AddActionActivity.sceneBean.sceneId) {
                success {
                  findViewById<TextView>(R.id.switch_display_scene_setting).isSelected =
                      !findViewById<TextView>(R.id.switch_display_scene_setting).isSelected
                  notifyStatus("2")
                  deleteScene()
                }
                failure {
                  if (it.toString() == "NO_SCENE_ERROR") {
                    deleteScene()
                  }
                  dismissLoadingDialog()
                }
              }
            } else {

              deleteScene()
            }
          }
          .create()
          .show()
    }
  }

  fun deleteScene() {
    sceneService.deleteScene(sceneId = AddActionActivity.sceneBean.sceneId) {
      success {
        dismissLoadingDialog()

        // On success, every open AddActionActivity is finished along with this screen, so no open
        // screen still points at the deleted scene.
        var listSceneActivityContext =
          ActivityMgr.activities()
              .filterIsInstance<AddActionActivity>()
        listSceneActivityContext.forEach {
          it.finish()
        }
        finish()
      }
      failure { it ->
        dismissLoadingDialog()
        // A network timeout gets its own toast, and every other failure shows the generic
        // delete-failure message.
        when (it) {
          FailureBean.NETWORK_TIMEOUT_ERROR -> {
            showToast(getString(R.string.timeout))
          }
          else                              -> {
            showToast(getString(R.string.delete_failure))
          }
        }
      }
    }
  }

  override fun bindLayout(): Int {
    return R.layout.activity_setting_automation
  }

  /**
   * Changes only the in-memory bean; the server side was already changed by the sceneService call.
   */
  fun notifyStatus(status: String) {

    AddActionActivity.sceneBean
        .status = status
  }

  private fun initDeviceList() {
    showLoadingDialog()
    deviceService.getDeviceList {
      success {
        // Clearing first keeps a repeated load from duplicating devices.
        devicelist.clear()
        devicelist.addAll(it)
        dismissLoadingDialog()
      }
      failure {
        dismissLoadingDialog()
      }
    }
  }

  /**
   * For type "3" scenes, each trigger condition with operateType "1" whose device is in devicelist
   * sends one property command to that device, and the results are ignored. Conditions for unknown
   * devices and other operate types are skipped.
   */
  fun checkRuleSendAgain() {
    if (AddActionActivity.sceneBean
            .sceneType != "3"
    ) {
      return
    }
    AddActionActivity.sceneBean
        .sceneTrigCondition.forEach { condition ->
          val deviceBean = devicelist.firstOrNull {
            it.devId == condition.deviceId
          }
          deviceBean?.run {
            if (condition.operateType == "1") {
              // If the device already holds the condition's value, that value is sent again as a
              // Long.
              if (devicePropList[condition.statusValue] == condition.statusParamValue
              ) {
                val map = hashMapOf(
                    condition.statusValue
                        to condition.statusParamValue.toLong()
                )
                deviceService.sendControlProps(
                    wifiID = deviceBean.wifiId,
                    devID = deviceBean.devId,
                    command = map
                ) {
                  success { }
                  failure { }
                }

              } else {
                // Otherwise the device's current value is sent back to it, keyed by the
                // condition's property name.
                val value = devicePropList[condition.statusValue]
                // Float values are truncated toward zero, so 23.7 is sent as 23. Any other value
                // is cast to Int.
                val longValue = if (value is Float) {
                  value.toInt()
                      .toLong()
                } else {
                  (value as Int).toLong()
                }
                val map = hashMapOf(condition.statusValue to longValue)
                deviceService.sendControlProps(
                    wifiID = deviceBean.wifiId,
                    devID = deviceBean.devId,
                    command = map
                ) {
                  success { }
                  failure { }
                }
              }
            }
          }
        }
  }
}
