/*
 * Login screen: on setup it prefills any stored account and password, then keeps the login and
 * clear buttons in step with both fields as they change. A login tap checks the trimmed account
 * against an email pattern and passes it, with the trimmed password, to accountService.login. Its
 * success block stores the credentials, marks the user logged in, opens the main screen and closes
 * this one. Its failure block hides the loading dialog and maps known FailureBean values to
 * toasts, sending unconfirmed accounts to the reactivation screen.
 */
package com.zalmevik.account.activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import com.blankj.utilcode.util.RegexUtils
import com.zalmevik.account.R
import com.zalmevik.baseutils.AppConfig
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.account
import com.zalmevik.baseutils.util.checkLogin
import com.zalmevik.baseutils.util.goActivity
import com.zalmevik.baseutils.util.h5Language
import com.zalmevik.baseutils.util.isNetworkAvailable
import com.zalmevik.baseutils.util.passWord
import com.zalmevik.baseutils.util.pwd
import com.zalmevik.baseutils.util.setAccount
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.hismartsdk.accountService
import com.zalmevik.hismartsdk.hismartsdk
import com.zalmevik.hismartsdk.service.FailureBean
import com.zalmevik.hismartsdk.service.hiSmartSdk.bean.LocaleCountry
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_login.*
import pers.victor.ext.invisiable
import pers.victor.ext.visiable
import pers.victor.ext.yes
import pers.victor.ext.value
import pers.victor.dramelor.SmartPath

/**
 * 登录
 */
class LoginActivity : BaseActivity<BasePresenter>(), TextWatcher {

    /**
     * Hides a loading dialog that login may still be showing, for example when the screen closes
     * before the request answers.
     */
    override fun onDestroy() {
        super.onDestroy()
        dismissLoadingDialog()
    }

    override fun bindLayout() = R.layout.activity_login

    /**
     * Handles taps from the views registered in setListeners; any other view falls through with no
     * action.
     */
    override fun onWidgetsClick(v: View) {
        when (v) {
            btn_delete -> et_account.setText("")
            tv_forget_pwd -> goActivity("Account_ForgetActivity")
            tv_demo -> goActivity("Account_DemoModeActivity")
            btn_login -> {
                val account = et_account.text.toString()
                val trimmedAccount = account.trim()

                val passWord = et_confirm_pwd.text.toString()
                val trimmedPassWord = passWord.trim()

                // Only a failed email match stops here; an empty password is not checked at this
                // point. That case relies on afterTextChanged disabling the button while either
                // trimmed field is empty.
                if (!RegexUtils.isEmail(trimmedAccount)) {
                    showToast(getString(R.string.email_format_error))
                    return
                }
                login(trimmedAccount, trimmedPassWord)
            }
            register -> {
                // getLocaleCountry gets an empty callback and its return value is compared
                // directly. USA opens the policy list with its button shown; any other country
                // opens the agreement page.
                if (hismartsdk.getLocaleCountry { } == LocaleCountry.USA) {

                    SmartPath.from(this)
                        .toPath("Account_PolicyListActivity")
                        .putString("contentType", "policy")
                        .putBoolean("showButton", true)
                        .go()
                } else {
                    // The title puts AppConfig.appName into the agreement string. The page is a
                    // bundled asset chosen by h5Language, so a value of "en" would load
                    // POLICY/en.html.
                    SmartPath.from(this)
                        .toPath("Account_UserAgreementActivity")
                        .putString(
                            "title_text",
                            getString(R.string.register_agreement_policy).format(AppConfig.appName)
                        )
                        .putString(
                            "url",
                            "file:///android_asset/POLICY/${h5Language}.html"
                        )
                        .putBoolean("tag", true)
                        .go()
                }

            }
        }
    }

    /**
     * Blocks screenshots and sets a white background before restoring the saved credentials,
     * setting the initial button states and warning when offline.
     */
    override fun initWidgets() {
        //禁止截屏
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        //白色窗口背景
        window.setBackgroundDrawable(ColorDrawable(Color.WHITE))

        // When a stored account exists, both fields are prefilled with it and the stored pwd.
        // Otherwise nothing is restored and the clear button starts hidden.
        val notEmpty = account != ""

        if (notEmpty) {
            et_account.setText(account)
            et_confirm_pwd.setText(pwd)
            yes(et_account.text.toString().isEmpty()) {
                invisiable(btn_delete)
            } otherwise {
                visiable(btn_delete)
            }
        } else {
            invisiable(btn_delete)
        }
        // This only ever enables the button. If either field is empty, the button keeps its layout
        // state until afterTextChanged updates it.
        if (et_account.value.isNotEmpty() && et_confirm_pwd.value.isNotEmpty()) {
            btn_login.isEnabled = true
            btn_login.alpha = 1F
        }

        // The offline toast is only a warning; the screen still loads and a login can still be
        // tried.
        if (!isNetworkAvailable()) {
            showToast(getString(R.string.check_network))
        }
    }

    /**
     * Both fields share this activity as their TextWatcher, so an edit in either one re-runs
     * afterTextChanged over both fields.
     */
    override fun setListeners() {
        click(btn_login, tv_demo, tv_forget_pwd, btn_delete, register)
        et_account.addTextChangedListener(this)
        et_confirm_pwd.addTextChangedListener(this)
    }

    override fun useTitleBar(): Boolean {
        return false
    }

    /**
     * Makes the status bar transparent and puts it in light mode to suit the white window
     * background.
     */
    override fun useStatusBar() {
        with(this) {
            StatusBarUtil.setTransparentForImageViewInFragment(this, null)
            StatusBarUtil.setLightMode(this)
        }
    }

    override fun afterTextChanged(s: Editable?) {
        yes(et_account.text.toString().trim().isEmpty()) {
            invisiable(btn_delete)
        } otherwise {
            visiable(btn_delete)
        }
        if (et_account.text.toString().trim().isNotEmpty() && et_confirm_pwd.text!!.trim()
                .isNotEmpty()
        ) {
            btn_login.isEnabled = true
            btn_login.alpha = 1F
        } else {
            btn_login.isEnabled = false
            btn_login.alpha = 0.5F
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Shows the loading dialog before the asynchronous call. The success and failure blocks each
     * hide it again.
     */
    private fun login(account: String, pwd: String) {
        showLoadingDialog()
        accountService.login(account, pwd) {
            success {
                // Credentials are stored only after the server accepts them. checkLogin(true) sets
                // the logged-in state before the main screen opens, and finish removes this screen
                // from the back stack.
                setAccount(account)
                passWord = pwd
                checkLogin(true)
                goActivity("App_MainActivity")
                dismissLoadingDialog()
                finish()
            }
            failure {
                dismissLoadingDialog()
                // Any FailureBean not listed below only hides the dialog and shows no message.
                when (it) {
                    // An unconfirmed account gets a toast and then the reactivation screen, with
                    // the entered account passed as its "account" extra.
                    FailureBean.ACCOUNT_SHOULD_BE_CONFIRM_ERROR -> {
                        showToast(getString(R.string.account_not_be_actived))
                        SmartPath.from(this@LoginActivity)
                            .toPath("Account_ReactivateMailActivity")
                            .putString("account", account)
                            .go()
                    }


                    FailureBean.ACCOUNT_PASSWORD_IS_NOT_CORRECT_ERROR -> {
                        showToast(getString(R.string.account_or_pw_error))
                    }
                    FailureBean.ACCOUNT_HAS_BEEN_LOCK_ERROR -> {
                        showToast(getString(R.string.account_locked_mark))
                    }
                    FailureBean.UNKNOWN_ERROR -> {
                        showToast(getString(R.string.login_failure))
                    }
                    FailureBean.NETWORK_TIMEOUT_ERROR -> {
                        showToast(getString(R.string.timeout))
                    }
                    else -> {
                    }
                }
            }
        }
    }

}
