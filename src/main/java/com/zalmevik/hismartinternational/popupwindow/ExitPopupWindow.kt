/*
 * Shows a full-screen confirmation popup with cancel and exit actions. Cancel dismisses it, and
 * exit runs the supplied func without dismissing. The host activity window's alpha fades from 1 to
 * 0.8 on show and back to 1 on dismiss, over 250 ms with one shared ValueAnimator. The context
 * must be a BaseActivity for the cast in init.
 */
package com.zalmevik.hismartinternational.popupwindow

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.hismartinternational.R

import pers.victor.ext.inflate

class ExitPopupWindow(context: Context, private val func: () -> Unit) : PopupWindow() {
    private val mPopupView = inflate(R.layout.pop_exit)
    private var window: Window? = null
    private var alphaAnimator: ValueAnimator
    init {
        contentView = mPopupView
        width = FrameLayout.LayoutParams.MATCH_PARENT
        height = FrameLayout.LayoutParams.MATCH_PARENT
        mPopupView.findViewById<TextView>(R.id.tv_cancel)
            .setOnClickListener {
                dismiss()
            }
        mPopupView.findViewById<TextView>(R.id.tv_exit).setOnClickListener {
            // Exit leaves the popup open; closing it is left to func.
            func.invoke()
        }
        //设置弹出窗体可点击
        isFocusable = true
        isTouchable = true

        isOutsideTouchable = false

        // 设置弹出窗体动画效果
        animationStyle = R.style.FadeAnim

        // A context that is not a BaseActivity fails this cast with ClassCastException.
        window = (context as BaseActivity<*>).window

        // One params object is reused for every frame, with only its alpha rewritten.
        val params: WindowManager.LayoutParams = window!!.attributes
        alphaAnimator = ValueAnimator().apply {
            duration = 250
            addUpdateListener {
                params.alpha = animatedValue as Float
                window!!.attributes = params
            }
        }
        update()
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        if (window != null) {
            val params: WindowManager.LayoutParams = window!!.attributes
            params.dimAmount = 1f
            window!!.attributes = params
        }
        alphaAnimator.setFloatValues(1f, 0.8f)
        // This clears the dismiss end listener so a new show is not followed by dimAmount dropping
        // to 0. The update listener stays attached.
        alphaAnimator.removeAllListeners()
        alphaAnimator.start()
        super.showAtLocation(parent, gravity, x, y)
    }

    override fun dismiss() {
        alphaAnimator.setFloatValues(0.8f, 1f)
        alphaAnimator.removeAllListeners()
        // dimAmount goes back to 0 only once the alpha has returned to 1.
        alphaAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (window != null) {
                    val params: WindowManager.LayoutParams = window!!.attributes
                    params.dimAmount = 0f //设置背景透明
                    window!!.attributes = params
                }
            }
        })
        alphaAnimator.start()
        // The popup closes immediately; the window alpha finishes animating afterwards.
        super.dismiss()
    }


}
