/*
 * Shows a bottom-anchored picker for choosing Fahrenheit or Centigrade, preselected from the
 * shared temperatureMode (1 means Fahrenheit). On confirm it calls onClick, then writes the new
 * temperatureMode and a "°C" or "°F" label into tv. show() dims the activity window to 0.7, and
 * every dismiss restores it to 1.0.
 */
package com.zalmevik.hismartinternational.popupwindow

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.zalmevik.baseutils.util.temperatureMode
import com.zalmevik.baseutils.view.PickerView
import com.zalmevik.hismartinternational.R

import pers.victor.ext.inflate

class TemperaturePopWindow(val activity: Activity, val tv: TextView, val onClick: () -> Unit) : PopupWindow() {
    private val view: View = inflate(R.layout.temperature_pop)
    private lateinit var window : Window
    /**
     * This holds the localized label of the chosen unit, not a mode number.
     */
    private var temperature = ""
    init {
        contentView = view
        width = LinearLayout.LayoutParams.MATCH_PARENT
        height = LinearLayout.LayoutParams.WRAP_CONTENT
        view.findViewById<TextView>(R.id.tv_cancel_temperature_pop).setOnClickListener {
                dismiss()
            }
        val pv = view.findViewById<PickerView>(R.id.pv_temperature_pop)
        pv.setData(arrayListOf(activity.getString(R.string.fahrenheit_degree), activity.getString(R.string.centigrade)))
        // Only mode 1 preselects Fahrenheit; any other value preselects Centigrade.
        if (temperatureMode == 1)
            view.findViewById<PickerView>(R.id.pv_temperature_pop).setSelected(activity.getString(R.string.fahrenheit_degree))
        else
            view.findViewById<PickerView>(R.id.pv_temperature_pop).setSelected(activity.getString(R.string.centigrade))
        // Confirming without moving the picker keeps the preselected unit.
        temperature = if (temperatureMode == 1) activity.getString(R.string.fahrenheit_degree) else activity.getString(R.string.centigrade)
        view.findViewById<PickerView>(R.id.pv_temperature_pop).setOnSelectListener {
            // The picker reports the selected label text, which the confirm handler compares
            // against the resources.
            temperature = it
        }
        view.findViewById<TextView>(R.id.tv_confirm_temperature_pop).setOnClickListener {
            // onClick runs before temperatureMode changes, so it still sees the previous mode.
            onClick()
            // The comparison uses the localized label. Any other value sets Fahrenheit.
            if (temperature == activity.getString(R.string.centigrade)) {
                temperatureMode = 0
                tv.text = "°C"
            } else {
                temperatureMode = 1
                tv.text = "°F"
            }
            setBackgroundAlpha(1.0f)
            dismiss()
        }
        isFocusable = true
        isOutsideTouchable = false
        isTouchable = true
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        update()
        // window is assigned last in init, and show() relies on it for the anchor view.
        window = activity.window
    }
    fun show(){
        // Use show() rather than showAtLocation directly, because only show() dims the window.
        showAtLocation(window.decorView, Gravity.BOTTOM, 0,0)
        setBackgroundAlpha(0.7f)
    }

    override fun dismiss() {
        super.dismiss()
        // Restoring alpha here covers cancel, confirm and any other dismissal.
        setBackgroundAlpha(1.0f)
    }

    /**
     * alpha is written to the activity window's attributes: 0.7 dims it while the picker is up,
     * and 1.0 restores it.
     */
    private fun setBackgroundAlpha(alpha : Float) {
        val attributes = activity.window.attributes
        attributes.alpha = alpha
        activity.window.attributes = attributes
    }
}
