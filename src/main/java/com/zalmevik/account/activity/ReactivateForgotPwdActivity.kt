/*
 * Lets the user set a new password with a verification code. Three input fields are checked as
 * their text changes and when they lose focus, and the submit button is enabled only while all
 * three are non-empty. On submit, the fields are re-read and checked in a fixed order before the
 * code and new password are sent to the account service's resetPassword. On success, stored
 * preferences are cleared, the launch flag and app version are re-saved, and the login screen
 * opens as the root of a new task. On failure, the loading dialog is dismissed.
 */
package com.zalmevik.account.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.zalmevik.account.R
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.setAppVersion
import com.zalmevik.baseutils.util.setLaunchFirst
import com.zalmevik.baseutils.util.setMaxLength
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.baseutils.util.versionCode
import com.zalmevik.baseutils.view.NoEmojiEditText
import com.zalmevik.hismartsdk.getAccountService
import com.zalmevik.hismartsdk.service.FailureBean
import kotlinx.android.synthetic.main.activity_reactivate_forgot_pwd.*
import pers.victor.ext.spClearAll
import pers.victor.dramelor.SmartPath

class ReactivateForgotPwdActivity : BaseActivity<BasePresenter>(), TextWatcher, View.OnFocusChangeListener {

    /**
     * Holds the field whose focus last changed, set in onFocusChange; afterTextChanged uses it to
     * pick which check to run. It is null until the first focus change.
     */
    private var editText: EditText? = null

    /**
     * These trimmed copies of the field text are refreshed by initValue and by the check methods,
     * so they can lag behind the fields between those calls.
     */
    private var newPwd = ""

    private var confirmPwd = ""

    private var authCode = ""

    override fun bindLayout() = R.layout.activity_reactivate_forgot_pwd

    override fun initWidgets() {
        setTitleBarText(getString(R.string.verification_code))
    }

    override fun setListeners() {
        click(btn_forgot_pwd_verification_code)
        // Each field both updates the button state while typing and is validated when focus leaves
        // it.
        arrayListOf(et_forgot_pwd_verification_code, et_new_pwd_verification_code, et_confirm_pwd_verification_code).forEach {
            it.addTextChangedListener(this)
            it.onFocusChangeListener = this
        }
        // The 40-character cap matches the upper length bound in checkNewPwd and checkConfirmPwd.
        et_new_pwd_verification_code.setMaxLength(40) {
            showToast(getString(R.string.new_pwd_rule))
        }
        et_confirm_pwd_verification_code.setMaxLength(40) {
            showToast(getString(R.string.confirm_pwd_rule))
        }
    }

    override fun onWidgetsClick(v: View) {
        if (v == btn_forgot_pwd_verification_code) {
            // The when branches are tried in order, so only the first problem is reported. For
            // example, an empty new password together with an empty code shows only the
            // new-password toast.
            initValue()
            when {
                newPwd.isEmpty() -> {
                    showToast(getString(R.string.please_enter_new_pwd))
                }
                authCode.isEmpty() -> {
                    showToast(getString(R.string.please_enter_verification_code))
                }
                confirmPwd != newPwd -> {
                    showToast(getString(R.string.inconsistent_pwd))
                }
                else -> {
                    showLoadingDialog()
                    changePwdWithAuthCode()

                }
            }
        }
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // The cast holds because only the three EditTexts registered in setListeners use this
        // listener.
        editText = v as EditText
        if (!hasFocus) {
            when (editText) {
                et_new_pwd_verification_code -> checkNewPwd()
                et_confirm_pwd_verification_code -> checkConfirmPwd()
                et_forgot_pwd_verification_code -> checkAuthCode()
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        initValue()
        // For example, code "1234", new "abcdefgh" and an empty confirmation give a disabled
        // button drawn at alpha 0.5.
        if (authCode.isNotEmpty() && newPwd.isNotEmpty() && confirmPwd.isNotEmpty()) {
            btn_forgot_pwd_verification_code.isEnabled = true
            btn_forgot_pwd_verification_code.alpha = 1F
        } else {
            btn_forgot_pwd_verification_code.isEnabled = false
            btn_forgot_pwd_verification_code.alpha = 0.5F
        }
        // The check runs on every keystroke in the focused field. Typing "abc" gives length 3,
        // which is under 8, so the rule toast appears after each character until eight are
        // entered.
        if (editText == findViewById<NoEmojiEditText>(R.id.et_new_pwd_verification_code)) {
            checkNewPwd()
        }
        if (editText == findViewById<NoEmojiEditText>(R.id.et_confirm_pwd_verification_code)) {
            if (confirmPwd != newPwd) {
                showToast(getString(R.string.inconsistent_pwd))
            }
            checkConfirmPwd()
        }
    }

    private fun initValue() {
        newPwd = et_new_pwd_verification_code.text.toString().trim()
        confirmPwd = et_confirm_pwd_verification_code.text.toString().trim()
        authCode = et_forgot_pwd_verification_code.text.toString().trim()
    }

    private fun checkNewPwd(): Boolean {
        newPwd = et_new_pwd_verification_code.text.toString().trim()
        when {
            newPwd.isEmpty() -> {
                showToast(getString(R.string.please_enter_new_pwd))
                return false
            }
            newPwd.length < 8 || newPwd.length > 40 -> {
                showToast(getString(R.string.new_pwd_rule))
                return false
            }
        }
        return true
    }

    /**
     * A mismatch is reported before length. With new "abcdefgh" and confirm "abc", the
     * inconsistent-password toast appears, so the length branch is reached only when both values
     * are equal.
     */
    private fun checkConfirmPwd(): Boolean {
        confirmPwd = et_confirm_pwd_verification_code.text.toString().trim()
        when {
            confirmPwd.isEmpty() -> {
                showToast(getString(R.string.please_enter_new_pwd_again))
                return false
            }
            confirmPwd != newPwd -> {
                showToast(getString(R.string.inconsistent_pwd))
                return false
            }
            confirmPwd.length < 8 || confirmPwd.length > 40 -> {
                showToast(getString(R.string.please_enter_new_pwd_again))
                return false
            }
        }
        return true
    }

    private fun checkAuthCode(): Boolean {
        authCode = et_forgot_pwd_verification_code.text.toString().trim()
        if (authCode.isEmpty()) {
            showToast(getString(R.string.please_enter_verification_code))
            return false
        }
        return true
    }

    private fun changePwdWithAuthCode() {
        showLoadingDialog()
        // The code and new password are the values from the last initValue call. The success block
        // runs on acceptance and the failure block receives the error kind.
        getAccountService().resetPassword("", authCode, newPwd) {
            success {
                dismissLoadingDialog()
                // Preferences are cleared first, so the launch flag and app version written next
                // are the only values re-saved.
                spClearAll()
                setLaunchFirst(false)
                setAppVersion(versionCode())
                // CLEAR_TASK combined with NEW_TASK leaves the login screen as the only activity,
                // so Back cannot return here.
                SmartPath.from(this@ReactivateForgotPwdActivity)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .toPath("Account_LoginActivity").go()
            }
            failure {
                // Failure kinds other than these two show no message, and the dialog is dismissed
                // in every case.
                when (it) {
                    //错误的验证码
                    FailureBean.VERIFICATION_CODE_IS_INVALID_ERROR -> showToast(getString(R.string.verification_code_is_invalid))
                    FailureBean.PASSWORD_RULE_ERROR -> showToast(getString(R.string.pwd_rule))
                    else -> {
                    }
                }
                dismissLoadingDialog()
            }
        }
    }

}
