/*
 * Shows a full-screen popup with take-photo, choose-from-album and cancel actions. The two picture
 * actions call the AvatarListener and then dismiss the popup. One shared ValueAnimator fades the
 * host activity window's alpha from 1 to 0.8 on show and back to 1 on dismiss, over 250 ms. The
 * context must be a BaseActivity, or the cast in init throws ClassCastException.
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

class AvatarPopupWindow(context: Context, avatarListener: AvatarListener) : PopupWindow() {
    private val mPopupView = inflate(R.layout.pop_avatar)
    private var window: Window? = null
    private var alphaAnimator: ValueAnimator
    init {
        contentView = mPopupView
        width = FrameLayout.LayoutParams.MATCH_PARENT
        height = FrameLayout.LayoutParams.MATCH_PARENT
        // Labels come from string resources at construction, so they follow the context's locale
        // at that moment.
        val tvCancel: TextView = mPopupView.findViewById(R.id.tv_cancel)
        tvCancel.text = context.getString(R.string.cancel)
        val tvAlbum: TextView = mPopupView.findViewById(R.id.tv_album)
        tvAlbum.text = context.getString(R.string.choose_from_album)
        val tvPhoto: TextView = mPopupView.findViewById(R.id.tv_take_photo)
        tvPhoto.text = context.getString(R.string.take_photo)
        mPopupView.findViewById<TextView>(R.id.tv_cancel)
            .setOnClickListener {
                dismiss()
            }
        mPopupView.findViewById<TextView>(R.id.tv_take_photo).setOnClickListener {
            // The callback runs before dismiss, while the popup is still showing.
            avatarListener.takPhoto()
            dismiss()
        }
        mPopupView.findViewById<TextView>(R.id.tv_album).setOnClickListener {
            avatarListener.chooseAlbums()
            dismiss()
        }
        //设置弹出窗体可点击
        isFocusable = true
        isTouchable = true

        isOutsideTouchable = false

        // 设置弹出窗体动画效果
        animationStyle = R.style.FadeAnim

        // The activity window is captured once; its attributes carry the fade.
        window = (context as BaseActivity<*>).window

        // The same params object is written back on every animation frame, with only alpha
        // changed.
        val params: WindowManager.LayoutParams = window!!.attributes
        alphaAnimator = ValueAnimator().apply {
            duration = 250
            addUpdateListener {
                // The cast holds because the animator is only ever given float values.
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
        // This drops the end listener left by an earlier dismiss, so that listener cannot reset
        // dimAmount to 0 after this new show. The per-frame update listener is kept, since
        // removeAllListeners does not remove update listeners.
        alphaAnimator.removeAllListeners()
        alphaAnimator.start()
        super.showAtLocation(parent, gravity, x, y)
    }

    override fun dismiss() {
        alphaAnimator.setFloatValues(0.8f, 1f)
        alphaAnimator.removeAllListeners()
        // dimAmount is cleared only after the fade back to full alpha finishes.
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
        // The popup closes at once while the window alpha is still animating back.
        super.dismiss()
    }

    interface AvatarListener{
        fun takPhoto()
        fun chooseAlbums()
    }

}
