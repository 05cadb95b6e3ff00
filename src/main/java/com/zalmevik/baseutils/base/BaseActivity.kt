package com.zalmevik.baseutils.base

import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.zalmevik.base.R
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.baseutils.view.TitleBar
import org.greenrobot.eventbus.EventBus
import pers.victor.ext.ActivityMgr

/**
 * The screens' base. onCreate sets the content from bindLayout(), under the title bar unless
 * useTitleBar() is false, then runs initData(), initWidgets() and setListeners() in that order.
 * The title bar's left arrow finishes the screen until setTitleBarLeftClick replaces it.
 * P names the screen's presenter type; no screen creates one.
 */
abstract class BaseActivity<P : BasePresenter?> : AppCompatActivity() {
    /**
     * Null when useTitleBar() is false; every title bar helper then does nothing.
     */
    var titleBar: TitleBar? = null
        private set

    private var loadingDialog: Dialog? = null
    private var permissionGranted: ((String) -> Unit)? = null
    private var permissionRejected: ((String) -> Unit)? = null

    abstract fun bindLayout(): Int

    open fun initData() {}

    abstract fun initWidgets()

    abstract fun setListeners()

    /**
     * Receives the clicks of the views passed to click().
     */
    abstract fun onWidgetsClick(v: View)

    open fun useTitleBar(): Boolean = true

    /**
     * Runs once the content is set, to style the status bar; by default the theme's stays.
     */
    open fun useStatusBar() {}

    /**
     * True lays the content out under a transparent status bar.
     */
    open fun invasionStatusBar(): Boolean = false

    /**
     * True hides the status bar.
     */
    open fun allowFullScreen(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityMgr.add(this)
        if (allowFullScreen()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        if (invasionStatusBar()) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.statusBarColor = Color.TRANSPARENT
        }
        if (useTitleBar()) {
            val bar = TitleBar(this)
            bar.left.setOnClickListener { finish() }
            titleBar = bar
            setContentView(bar.above(layoutInflater.inflate(bindLayout(), null)))
        } else {
            setContentView(bindLayout())
        }
        useStatusBar()
        initData()
        initWidgets()
        setListeners()
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        loadingDialog?.dismiss()
        ActivityMgr.remove(this)
        super.onDestroy()
    }

    fun click(vararg views: View) {
        views.forEach { view -> view.setOnClickListener { onWidgetsClick(it) } }
    }

    /**
     * Registers this screen's @Subscribe methods; onDestroy unregisters them.
     */
    fun registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * cancelable lets the back key close the dialog.
     */
    fun showLoadingDialog(cancelable: Boolean = true) {
        val dialog = loadingDialog ?: Dialog(this, R.style.CustomDialog).also {
            it.setContentView(R.layout.base_loading_dialog)
            loadingDialog = it
        }
        dialog.setCancelable(cancelable)
        dialog.show()
    }

    /**
     * Safe from any thread. A non-zero toast string is shown once the dialog is gone.
     */
    fun dismissLoadingDialog(@StringRes toast: Int = 0) {
        runOnUiThread {
            loadingDialog?.dismiss()
            if (toast != 0) showToast(getString(toast))
        }
    }

    /**
     * Asks for the permissions not yet granted. success runs once for each permission granted
     * (at once for those held already); reject runs once with a message if any is refused.
     */
    fun requestPermission(permissions: Array<String>, success: (String) -> Unit, reject: (String) -> Unit) {
        permissionGranted = success
        permissionRejected = reject
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }
        permissions.filter { it !in missing }.forEach(success)
        if (missing.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toTypedArray(), PERMISSION_REQUEST)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != PERMISSION_REQUEST) return
        permissions.forEachIndexed { i, permission ->
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) permissionGranted?.invoke(permission)
        }
        if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
            permissionRejected?.invoke(getString(R.string.permission_denied))
        }
    }

    fun setTitleBarText(text: String) {
        titleBar?.title?.text = text
    }

    fun setTitleBarText(@StringRes text: Int) = setTitleBarText(getString(text))

    /**
     * Shows text in place of the left icon.
     */
    fun setTitleBarLeft(text: String) {
        val bar = titleBar ?: return
        bar.leftText.text = text
        bar.leftText.visibility = View.VISIBLE
        bar.leftIcon.visibility = View.GONE
    }

    /**
     * Shows the icon in place of the left text.
     */
    fun setTitleBarLeft(@DrawableRes icon: Int) {
        val bar = titleBar ?: return
        bar.leftIcon.setImageResource(icon)
        bar.leftIcon.visibility = View.VISIBLE
        bar.leftText.visibility = View.GONE
    }

    fun setTitleBarLeftClick(block: () -> Unit) {
        titleBar?.left?.setOnClickListener { block() }
    }

    fun setTitleBarLeftVisibility(visibility: Int) {
        titleBar?.left?.visibility = visibility
    }

    /**
     * The right text, kept while an icon is shown in its place, so screens can read back which
     * state the right button is in. Setting it shows the text.
     */
    var titleBarRight: String?
        get() = titleBar?.rightText?.text?.toString()
        @JvmName("putTitleBarRight") set(value) = setTitleBarRight(value ?: "")

    /**
     * Shows text in place of the right icon.
     */
    fun setTitleBarRight(text: String) {
        val bar = titleBar ?: return
        bar.rightText.text = text
        bar.rightText.visibility = View.VISIBLE
        bar.rightIcon.visibility = View.GONE
    }

    /**
     * Shows the icon in place of the right text; the text is kept for titleBarRight.
     */
    fun setTitleBarRight(@DrawableRes icon: Int) {
        val bar = titleBar ?: return
        bar.rightIcon.setImageResource(icon)
        bar.rightIcon.visibility = View.VISIBLE
        bar.rightText.visibility = View.GONE
    }

    fun setTitleBarRightClick(block: () -> Unit) {
        titleBar?.right?.setOnClickListener { block() }
    }

    fun setTitleBarRightVisibility(visibility: Int) {
        titleBar?.right?.visibility = visibility
    }

    fun setTitleBarRightEnable(enable: Boolean) {
        val bar = titleBar ?: return
        bar.right.isEnabled = enable
        bar.rightText.isEnabled = enable
        bar.rightIcon.isEnabled = enable
    }

    fun setTitleBarRightAlpha(alpha: Float) {
        titleBar?.right?.alpha = alpha
    }

    private companion object {
        const val PERMISSION_REQUEST = 100
    }
}
