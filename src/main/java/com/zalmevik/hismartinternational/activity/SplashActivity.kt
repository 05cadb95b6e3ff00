/*
 * Acts as the entry screen: it shows the app name and logo full screen, then decides where to send
 * the user. A first launch, or a stored version that differs from versionCode(), opens the guide
 * screen and records the current version. Otherwise, after a 500 ms delay, a stored login is
 * replayed with the saved account and password. That ends on the main screen on success, or on the
 * login screen on failure or when no login is stored. Each route calls finish(), so this activity
 * does not stay behind the next screen.
 */
package com.zalmevik.hismartinternational.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalmevik.baseutils.AppConfig
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.account
import com.zalmevik.baseutils.util.appVersion
import com.zalmevik.baseutils.util.checkLogin
import com.zalmevik.baseutils.util.goActivity
import com.zalmevik.baseutils.util.isLogin
import com.zalmevik.baseutils.util.launchFirst
import com.zalmevik.baseutils.util.launchs
import com.zalmevik.baseutils.util.passWord
import com.zalmevik.baseutils.util.pwd
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.baseutils.util.version
import com.zalmevik.baseutils.util.versionCode
import com.zalmevik.baseutils.view.HiSmartDialog
import com.zalmevik.hismartinternational.R
import com.zalmevik.hismartsdk.accountService
import com.zalmevik.hismartsdk.service.FailureBean
import pers.victor.dramelor.SmartPath

class SplashActivity : BaseActivity<BasePresenter>() {
    @Suppress("MayBeConstant")
    private val isUpdatePolicy = true

    override fun bindLayout(): Int =R.layout.activity_splash

    override fun useTitleBar(): Boolean =false

    override fun allowFullScreen(): Boolean = true

    override fun initWidgets() {
        findViewById<TextView>(R.id.app_name_text).text=AppConfig.appName
        // The logo drawable is looked up by name at runtime, so a drawable with exactly this name
        // must exist in the package; getIdentifier returns 0 when it does not.
        val id = resources.getIdentifier("icon_logo_hismart_home","drawable",packageName)
        findViewById<ImageView>(R.id.iv_splash).setImageResource(id)
        // Either launchs being true or version differing from versionCode() sends the user to the
        // guide instead of the login routing.
        if (launchs || version!=versionCode()){
            goActivity(this@SplashActivity,"App_GuideActivity")
            // finish() only schedules the activity to close, so the two assignments below still
            // run.
            finish()
            launchFirst=false
            appVersion= versionCode()
        }else{
            delay()
        }
    }

    override fun setListeners() {

    }

    override fun invasionStatusBar():Boolean =true

    private fun checkNetWork(){
        // The positive button reruns the same routing that the splash delay triggers.
        HiSmartDialog.Builder(this@SplashActivity)
                .setMessage(getString(R.string.check_network))
                .setNegativeButtonStatus()
                .setPositiveButton { toLoginActivity() }
                .create()
                .show()
    }
    private fun delay(){
        // Posting on the splash image runs the routing on the main thread about 500 ms after the
        // widgets are set up, so the splash stays visible briefly.
        findViewById<ImageView>(R.id.iv_splash).postDelayed({toLoginActivity()},500)
    }
    override fun onWidgetsClick(v: View) {

    }

    private fun toLoginActivity(){
        // With a saved login the user is signed in again without input; without one the login
        // screen opens.
        if (isLogin){
            login(account, pwd)
        }else{
            goActivity(this, "Account_LoginActivity")
            finish()
        }
    }

    //登录
    private fun login(userAccount: String, userPwd: String) {
        // The account, the password and the login flag are only written after the service reports
        // success.
        accountService.login(userAccount, userPwd) {
            success {
                account = userAccount
                passWord = userPwd
                checkLogin(true)
                goActivity(this@SplashActivity, "App_MainActivity")
                finish()
            }
            failure {
                // Only these four failure values show a toast; any other value goes straight to
                // the login screen below.
                when (it) {
                    FailureBean.ACCOUNT_PASSWORD_IS_NOT_CORRECT_ERROR -> {
                        showToast(getString(R.string.account_or_pw_error))
                    }
                    FailureBean.ACCOUNT_SHOULD_BE_CONFIRM_ERROR -> {
                        showToast(getString(R.string.account_not_be_actived))
                        // The reactivation screen gets the account, and the login screen below is
                        // started after it as well.
                        SmartPath.from(this@SplashActivity)
                                .toPath("Account_ReactivateMailActivity")
                                .putString("account", userAccount)
                                .go()
                    }
                    FailureBean.ACCOUNT_HAS_BEEN_LOCK_ERROR -> {
                        showToast(getString(R.string.account_locked_mark))
                    }
                    FailureBean.UNKNOWN_ERROR -> {
                        showToast(getString(R.string.login_failure))
                    }
                }
                // Every failure ends here, so a rejected saved login always leaves the user on the
                // login screen.
                goActivity(this@SplashActivity, "Account_LoginActivity")
                finish()
            }
        }
    }

}
