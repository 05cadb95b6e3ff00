/*
 * Offers a wheel of time strings in a popup that fills the screen width and a third of its height,
 * and calls func with the chosen entry on confirm. It uses the same layout as the temperature
 * picker, so it shares those view ids, the 250 ms fade of the activity window between alpha 1 and
 * 0.8, and the dimAmount handling. It differs only in label styling: an 18-point label with a
 * fixed padding of 15.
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
 * The context must be a BaseActivity, because init casts it for screen metrics and for the window
 * it fades.
 */
class ChooseTimePopupWindow(context: Context, val func: (String) -> Unit) : PopupWindow() {

    /**
     * Reusing popup_temperature means the cancel, confirm and wheel ids below are the temperature
     * picker's ids.
     */
    private val view = inflate(R.layout.popup_temperature)

    private lateinit var data: ArrayList<String>
    private var window: Window? = null
    private lateinit var alphaAnimator: ValueAnimator

    init {
        contentView = view
        val displayMetrics = ScreenUtils.displayMetrics((context as BaseActivity<*>))
        val screenHeight = displayMetrics.heightPixels
        width = ViewGroup.LayoutParams.MATCH_PARENT
        // For example, a 2400-pixel screen height gives an 800-pixel popup.
        height = screenHeight / 3
        view.findViewById<TextView>(R.id.tv_cancel_temperature_pop).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.tv_confirm_temperature_pop).setOnClickListener {
            dismiss()
            // The popup is dismissed before func runs. data comes from setData, and calling this
            // before setData throws.
            func(data[view.findViewById<WheelView>(R.id.wheelView).selectedIndex])
        }
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = false
        animationStyle = R.style.FadeAnim // 设置动画

        window = context.window
        // Frames from the update listener write alpha into this captured object and push it back
        // to the window each time.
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
     * 设置时间窗口
     *
     * @param data 数据列表
     * @param label  冒号前面的文字
     */
    fun setData(data: ArrayList<String>, label: String) {
        this.data = data
        view.findViewById<WheelView>(R.id.wheelView).apply {
            setItems(data)
            setLabel(label, true)
            setTextSize(18f)
            setTextColor(findColor(R.color.text_grey), findColor(R.color.black2))
            setTextPadding(10)
            setLabelTextSize(18f)// label字体大小
            setLabelTextColor(findColor(R.color.blue_default))
            // Unlike the temperature picker, the label padding is fixed here and callers cannot
            // change it.
            setLabelPadding(15)// label与基准线之间的距离
            setDividerColor(findColor(R.color.grey_line))// 设置分隔线颜色
        }
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        window?.attributes?.also { it.dimAmount = 1f }
            ?.let { window!!.attributes = it }
        alphaAnimator.setFloatValues(1f, 0.8f)
        // Removes any end listener left by an earlier dismiss, so dimAmount is not reset to 0
        // while the popup is showing.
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
                    // This runs only after the fade back to alpha 1 finishes, so the dim is
                    // cleared after the window is fully opaque again.
                    window?.attributes?.also { it.dimAmount = 0f }
                        ?.let { window!!.attributes = it }
                }
            }
        )
        alphaAnimator.start()
        super.dismiss()
    }
}
