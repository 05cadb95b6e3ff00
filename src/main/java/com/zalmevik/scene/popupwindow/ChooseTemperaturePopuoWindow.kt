/*
 * Shows a wheel picker of strings in a popup that fills the screen width and a third of its
 * height, and passes the picked string to func when the user confirms. setData must run before
 * confirm, because it fills both the wheel and the list that the confirm handler indexes into.
 * Showing fades the host activity window's alpha from 1 to 0.8 over 250 ms. Dismissing fades it
 * back to 1 and sets dimAmount to 0 once that fade ends.
 */
package com.zalmevik.scene.popupwindow

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.PopupWindow
import android.widget.TextView

import cn.qqtheme.framework.util.ScreenUtils

import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.view.WheelView
import com.zalmevik.scene.R

import pers.victor.ext.findColor
import pers.victor.ext.inflate

/**
 * context must be a BaseActivity: init casts it and fades that activity's window, and the cast
 * throws ClassCastException for any other Context.
 */
class ChooseTemperaturePopuoWindow(context: Context, val func: (String) -> Unit) : PopupWindow() {
    private val view = inflate(R.layout.popup_temperature)
    private var window: Window? = null
    /**
     * Only setData assigns this, so confirming before setData throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var data: ArrayList<String>
    private lateinit var alphaAnimator: ValueAnimator

    init {
        contentView = view
        val displayMetrics = ScreenUtils.displayMetrics((context as BaseActivity<*>))
        val screenHeight = displayMetrics.heightPixels
        width = ViewGroup.LayoutParams.MATCH_PARENT
        // Integer division, so a 1920-pixel-tall screen gives a 640-pixel popup.
        height = screenHeight / 3
        view.findViewById<TextView>(R.id.tv_cancel_temperature_pop).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.tv_confirm_temperature_pop).setOnClickListener {
            dismiss()
            // Wheel positions match list positions because setData hands this same list to
            // setItems.
            func(data[view.findViewById<WheelView>(R.id.wheelView).selectedIndex])
        }

        isFocusable = true
        isTouchable = true
        isOutsideTouchable = false
        animationStyle = R.style.FadeAnim // 设置动画

        window = context.window
        // This one attributes object is captured once and reused by every animation frame, which
        // writes the new alpha into it and reapplies it to the window.
        val params = window!!.attributes
        alphaAnimator = ValueAnimator().apply {
            duration = 250
            addUpdateListener {
                params.alpha = it.animatedValue as Float
                window!!.attributes = params
            }
        }
        update()
    }

    /**
     * 限制选择温度空调窗口
     *
     * @param data 数据列表
     * @param label  冒号前面的文字
     */
    fun setData(data: ArrayList<String>, label: String, labelPadding: Int = 5) {
        this.data = data
        view.findViewById<WheelView>(R.id.wheelView).apply {
            setItems(data)
            setLabel(label, true)
            setTextSize(18f)
            setTextColor(findColor(R.color.text_grey), findColor(R.color.black2))
            setTextPadding(10)
            setLabelTextSize(14f)// label字体大小
            setLabelTextColor(findColor(R.color.blue_default))
            setLabelPadding(labelPadding)// label与基准线之间的距离
            setDividerColor(findColor(R.color.grey_line))// 设置分隔线颜色
        }
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        window?.attributes?.also { it.dimAmount = 1f }
            ?.let { window!!.attributes = it }
        alphaAnimator.setFloatValues(1f, 0.8f)
        // Clears the dimAmount reset that an earlier dismiss attached, so it cannot fire at the
        // end of this fade-in; the alpha update listener survives because update listeners are
        // stored separately.
        alphaAnimator.removeAllListeners()
        alphaAnimator.start()
        super.showAtLocation(parent, gravity, x, y)
    }

    override fun dismiss() {
        alphaAnimator.setFloatValues(0.8f, 1f)
        alphaAnimator.removeAllListeners()
        alphaAnimator.addListener(
            object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    window?.attributes?.also { it.dimAmount = 0f }
                        ?.let { window!!.attributes = it }
                }
            }
        )
        alphaAnimator.start()
        // The animator drives the activity's window, not the popup, so the fade back to full alpha
        // keeps running after the popup is gone.
        super.dismiss()
    }
}
