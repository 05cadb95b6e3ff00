/*
 * Lets the user set a timed trigger for the scene held in AddActionActivity.sceneBean. The fields
 * are seeded from that bean when it already has a time, and from the current clock otherwise. The
 * repeat screen and the time picker then update them. A save button appears only once repeat and
 * time are both set; it writes the fields back to the bean, posts a FirstStepEvent and returns to
 * the add-action screen.
 */
package com.zalmevik.scene.activity

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.qqtheme.framework.picker.TimePicker
import cn.qqtheme.framework.util.ConvertUtils
import com.zalmevik.baseutils.Common
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.goActivity
import com.zalmevik.baseutils.util.postEvent
import com.zalmevik.scene.R
import com.zalmevik.scene.entity.FirstStepEvent
import com.zalmevik.scene.util.getRepeatAndDate
import pers.victor.ext.findColor
import dramelor.module.appscene.DrameLor
import java.util.Calendar

class DefiniteTimeActivity : BaseActivity<BasePresenter>() {
    /**
     * Label shown for the repeat choice; together with time it decides whether the save button
     * appears.
     */
    private var repeat: String = ""
    /**
     * Cycle code and day list that are copied into sceneBean on save; they come from the repeat
     * screen's result or from the defaults below.
     */
    private var executionCycle: String = "1"
    private var executionDate: String = ""
    private var time: String = ""


    override fun initWidgets() {
        setTitleBarText(R.string.definite_time)
        // A non-empty executionTime means the scene already has a time, so the stored values are
        // restored instead of being reset.
        if (AddActionActivity.sceneBean.executionTime.length > 0) {
            repeat = getRepeatAndDate(this, false)
            time = AddActionActivity.sceneBean.executionTime
            executionCycle = AddActionActivity.sceneBean.executionCycle
            executionDate = AddActionActivity.sceneBean.executionDate
        } else {
            var hour: String = Calendar.getInstance().get(Calendar.HOUR_OF_DAY).toString()
            var minute: String = Calendar.getInstance().get(Calendar.MINUTE).toString()
            // Pads single digits, so 9 hours and 5 minutes become "09:05" rather than "9:5".
            hour = if (Integer.parseInt(hour) < 10) "0$hour" else hour
            minute = if (Integer.parseInt(minute) < 10) "0$minute" else minute
            repeat = getString(R.string.all_day)
            time = "$hour:$minute"
            executionCycle = "3"
            executionDate = "1,2,3,4,5,6,7"
        }

        initTimeData(repeat, time)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the save button appears once a repeat result has filled in the
        // fields, because onActivityResult runs before onResume.
        initTitleBarRight()
    }

    private fun initTimeData(repeat: String, time: String) {
        findViewById<TextView>(R.id.tv_show_repeat_definite_time).text = repeat
        findViewById<TextView>(R.id.tv_show_turn_on_definite_time).text = time
    }

    private fun initTitleBarRight() {

        // No button or click handler is installed until both values exist; repeat is trimmed so
        // that whitespace-only text does not count.
        if (repeat.trim().isNotEmpty() && time.isNotEmpty()) {
            setTitleBarRight(R.drawable.ic_save)
            setTitleBarRightClick {
                // The bean is reached through the class, not this instance, so the values written
                // here outlive this activity after finish().
                with(AddActionActivity.sceneBean) {
                    sceneType = "2"
                    executionCycle = this@DefiniteTimeActivity.executionCycle
                    executionDate = this@DefiniteTimeActivity.executionDate
                    executionTime = this@DefiniteTimeActivity.time
                }
                postEvent(
                    FirstStepEvent(
                        getString(R.string.definite_time),
                        repeat, time
                    )
                )
                goActivity(this, "Scene_AddActionActivity")
                finish()
            }
        }
    }

    override fun setListeners() {
        click(
            findViewById<LinearLayout>(R.id.ll_repeat_definite_time),
            findViewById<LinearLayout>(R.id.ll_turn_on_definite)
        )

    }

    override fun onWidgetsClick(v: View) {
        when (v) {
            findViewById<LinearLayout>(R.id.ll_repeat_definite_time) -> {
                // Request code 1 must match the check in onActivityResult.
                DrameLor.from(this).toRepeatActivity().setRepeat(repeat).go(1)
            }
            findViewById<LinearLayout>(R.id.ll_turn_on_definite) -> {
                onTimePicker()
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the repeat screen's reply with result code 1 is taken; the chosen time is left
        // unchanged.
        if (requestCode == 1 && resultCode == 1) {
            repeat = data!!.getStringExtra("repeat")
            executionCycle = data.getStringExtra("executionCycle")
            executionDate = data.getStringExtra("executionDate")
            initTimeData(repeat, time)
        }
    }

    /**
     * 时间选择器
     */
    private fun onTimePicker() {

        // The picker opens on the current clock time, not the stored time, and allows any time
        // from 00:00 to 23:59.
        var hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        var minute = Calendar.getInstance().get(Calendar.MINUTE)
        val picker = TimePicker(this, 3)
        picker.isUseWeight = false
        picker.setCycleDisable(false)
        picker.textSize = 18
        picker.setTextColor(findColor(R.color.black3))
        picker.setRangeStart(0, 0)
        picker.setRangeEnd(23, 59)
        picker.topBackgroundColor = findColor(R.color.background_grey)
        picker.setLabel(getString(R.string.hour), getString(R.string.minute))
        picker.dividerColor = findColor(R.color.grey_line)
        picker.labelTextColor = findColor(R.color.blue_default)
        picker.cancelText = getString(R.string.cancel)
        picker.cancelTextSize = 15
        picker.cancelTextColor = findColor(R.color.black3)
        picker.submitText = getString(R.string.save)
        picker.submitTextSize = 15
        picker.submitTextColor = findColor(R.color.blue_default)
        picker.setSelectedItem(hour, minute)
        picker.setTopLineVisible(true)
        picker.setTopLineColor(findColor(R.color.grey_line))
        picker.textPadding = ConvertUtils.toPx(Common.context, 18f)
        // Stores the picked time, refreshes both labels and checks again whether the save button
        // can be shown.
        picker.setOnTimePickListener { hour, minute ->
            time = "$hour:$minute"
            initTimeData(repeat, time)
            initTitleBarRight()
        }
        picker.show()
    }


    override fun bindLayout(): Int {
        return R.layout.activity_definite_time;
    }
}
