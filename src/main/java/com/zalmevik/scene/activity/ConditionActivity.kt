/*
 * Shows the condition-type menu for a scene being built. Each of the three rows writes a type code
 * into the shared AddActionActivity.sceneBean. Manual execution then posts an event and closes
 * this screen, while the other two rows open a further screen by route name.
 */
package com.zalmevik.scene.activity

import android.view.View
import android.widget.RelativeLayout
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.goActivity
import com.zalmevik.baseutils.util.postEvent
import com.zalmevik.scene.R
import com.zalmevik.scene.entity.FirstStepEvent

class ConditionActivity : BaseActivity<BasePresenter>() {

    override fun initWidgets() {
        setTitleBarText(R.string.add_condition)
    }

    override fun onWidgetsClick(v: View) {
        // The clicked view is matched against rows looked up again here, so only the three rows
        // registered in setListeners reach a branch.
        when (v) {
            //手动执行
            findViewById<RelativeLayout>(R.id.rl_manual_execution_condition) -> {
                // Manual execution needs no further input, so its label is posted as a
                // FirstStepEvent and this screen closes at once.
                AddActionActivity.sceneBean.sceneType = "1"
                postEvent(FirstStepEvent(getString(R.string.manual_execution)))
                finish()
            }
            //指定时间
            findViewById<RelativeLayout>(R.id.rl_definite_time_condition) -> {
                AddActionActivity.sceneBean.sceneType = "2"
                goActivity(this, "Scene_DefiniteTimeActivity")
            }

            findViewById<RelativeLayout>(R.id.rl_device_condition) -> {
                AddActionActivity.sceneBean.sceneType = "3"
                goActivity(this, "Scene_SceneSelectDeviceActivity")
            }
        }

    }

    override fun setListeners() {

        click(
            findViewById<RelativeLayout>(R.id.rl_manual_execution_condition),
            findViewById(R.id.rl_definite_time_condition),
            findViewById(R.id.rl_device_condition)
        )

    }


    override fun bindLayout(): Int {
        return R.layout.activity_condition
    }
}
