/*
 * Copies one of two store links to the clipboard when its button is tapped. It then shows that
 * button's hint text, hides the other hint and shows a confirmation toast.
 */
package com.zalmevik.hismartinternational.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.hismartinternational.R

class ShareAppActivity : BaseActivity<BasePresenter>() {
    override fun bindLayout(): Int {
        return R.layout.activity_share_app
    }

    override fun initWidgets() {
        setTitleBarText(R.string.share)
    }

    override fun setListeners() {
        click(
            findViewById<Button>(R.id.btn_android_copy_link),
            findViewById<Button>(R.id.btn_apple_copy_link)
        )
    }

    override fun onWidgetsClick(v: View) {

        // The clipboard service is fetched on each click, before the branch on which button was
        // pressed.
        val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        when (v) {
            findViewById<Button>(R.id.btn_android_copy_link) -> {
                // Sets a plain-text clip with a null label; the other branch writes through the
                // text property instead.
                cmb.setPrimaryClip(
                    ClipData.newPlainText(
                        null,
                        "https://play.google.com/store/apps/details?id=com.example.app"
                    )
                )
                findViewById<TextView>(R.id.tv_android_share).visibility = View.VISIBLE
                // INVISIBLE keeps the hidden hint's layout space, so only one hint shows at a time
                // and the screen does not shift between taps.
                findViewById<TextView>(R.id.tv_apple_share).visibility = View.INVISIBLE
                showToast(getString(R.string.copy_link_prompt))
            }

            findViewById<Button>(R.id.btn_apple_copy_link) -> {
                cmb.text = "https://itunes.apple.com/cn/app/example-app/id0000000000?mt=8"
                findViewById<TextView>(R.id.tv_android_share).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_apple_share).visibility = View.VISIBLE
                showToast(getString(R.string.copy_link_prompt))
            }
        }
    }
}
