/*
 * Shows a web page from an injected url, optionally with a bottom bar holding cancel and agree
 * buttons. When tag is set, the agree button runs a five-second countdown, and onFinish sets it to
 * enabled at full alpha. In update mode, cancel and the title-bar back control are hidden so
 * agreeing is the only way forward. The WebView stays invisible behind a loading dialog until
 * onPageFinished reveals it. Agreeing calls setHasReadPolicy(true) and then routes to the guide,
 * login or register screen depending on isUpdate and the stored launch and version values.
 */
package com.zalmevik.account.activity

import android.os.CountDownTimer
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zalmevik.account.R
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.Nil
import com.zalmevik.baseutils.util.*
import kotlinx.android.synthetic.main.activity_webview.*
import pers.victor.ext.*
import dramelor.module.appaccount.DrameLor

class WebviewActivity : BaseActivity<Nil>() {

    /**
     * url, title, tag and isUpdate are set by DrameLor.inject; the lateinit ones throw if read
     * before it.
     */
    lateinit var url: String

    @JvmField
    var tag = false

    lateinit var title: String

    /**
     * Hides cancel and back only when tag is also true, but it changes where agree leads in every
     * case.
     */
    @JvmField
    var isUpdate = false

    /**
     * Kept in a field so onDestroy can stop the countdown.
     */
    private var timer: CountDownTimer? = null

    override fun initWidgets() {
        DrameLor.inject(this)
        if (!tag) {
            ll_bottom.gone()
        } else {
            ll_bottom.visiable()

            if (isUpdate) {
                btn_cancel.gone()
                setTitleBarLeftVisibility(View.INVISIBLE)
                spaceView.gone()
                setTitleBarLeftClick { /*复写左边点击事件让左边点击没反应*/ }
            }

            btn_agree.text = getString(R.string.ok) + " 5s"
            // Runs 5000 ms with 1000 ms ticks; each label uses whole seconds by integer division,
            // so 3200 ms remaining shows "3s".
            timer = object : CountDownTimer(5000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    btn_agree.text = getString(R.string.ok) + " ${millisUntilFinished / 1000}s"
                }

                override fun onFinish() {
                    btn_agree.alpha = 1.0f
                    btn_agree.isEnabled = true
                    btn_agree.text = getString(R.string.ok)
                }
            }
            timer?.start()
        }
        //获取WebView的设置
        val webSettings: WebSettings = local_webview.settings

        //如果访问的页面中有Javascript，则webview必须设置支持Javascript
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = false

        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE//关闭webview中缓存
        webSettings.allowFileAccess = false //禁止访问文件
        webSettings.javaScriptCanOpenWindowsAutomatically = true //支持通过JS打开新窗口
        webSettings.domStorageEnabled = true //支持DOM存储
        webSettings.setSavePassword(false)
        webSettings.builtInZoomControls = false//不使用内置缩放控件
        setTitleBarText(title)
        // Hidden until the first page finishes loading, so the user never sees a partly drawn
        // page.
        local_webview.invisiable()
        showLoadingDialog(false)
        local_webview.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {

            }

            // The only place that shows the WebView and closes the loading dialog.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                local_webview.visiable()
                dismissLoadingDialog()
            }

            // Defers to the default handling, so links load inside this WebView.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
        local_webview.loadUrl(url)
    }

    override fun setListeners() {
        click(btn_cancel, btn_agree)
    }

    override fun onWidgetsClick(v: View) {
        when (v) {
            btn_cancel -> finish()
            btn_agree -> {
                setHasReadPolicy(true)
                if (isUpdate) {
                    // First launch with a stored version different from versionCode() opens the
                    // guide. finish() only schedules closing, so the two writes after it still run
                    // and record that this version has been seen.
                    if (getLaunchs() && getVersion() != versionCode()) {
                        goActivity("App_GuideActivity")
                        finish()
                        setLaunchFirst(false)
                        setAppVersion(versionCode())
                    } else {
                        goActivity("Account_LoginActivity")
                        finish()
                    }

                } else
                    goActivity("Account_RegisterActivity")
            }
        }
    }
    override fun onDestroy() {
        // Cancelled before super so no later tick writes to the button of a destroyed screen.
        timer?.cancel()
        super.onDestroy()
    }

    override fun bindLayout(): Int = R.layout.activity_webview
}
