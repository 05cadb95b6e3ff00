package com.zalmevik.device.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.zalmevik.device.R
import pers.victor.ext.click

/**
 * Shows the dialog at once and returns it so the caller can dismiss it; the back key can still
 * cancel it without calling onClick.
 */
fun showBottomLoadingDialog(context: Context, content: String, onClick: (Unit) -> Unit): Dialog {
    val contentView: View =
        LayoutInflater.from(context).inflate(R.layout.binding_device_dialog_layout, null)
    // An empty content keeps the layout's own text.
    if (content.isNotEmpty()) {
        contentView.findViewById<TextView>(R.id.content_tv).text = content
    }
    val animation = AnimationUtils.loadAnimation(context, R.drawable.loading_anim)
    contentView.findViewById<ImageView>(R.id.loading_iv).startAnimation(animation)

    val dialog = Dialog(context)
    dialog.setContentView(contentView)
    // Full width and a fixed height of 700 pixels.
    dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 700)
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
    dialog.window?.setGravity(Gravity.BOTTOM)
    // onClick runs before the dialog is dismissed.
    contentView.findViewById<ImageView>(R.id.close_loading_iv).click {
        onClick(Unit)
        dialog.dismiss()
    }
    return dialog
}
