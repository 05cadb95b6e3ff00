/*
 * Screen where the user types a verification code to activate an account. A button click reads the
 * trimmed field into authCode and rejects empty input with a toast. Otherwise it sends the code to
 * accountService.activation while a loading dialog shows. On success it shows a toast and opens
 * the login screen in a fresh task. On failure it shows a toast for an invalid code or a timeout
 * and dismisses the dialog.
 */
package com.zalmevik.account.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText

import com.zalmevik.account.R
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.hismartsdk.accountService
import com.zalmevik.hismartsdk.service.FailureBean

import kotlinx.android.synthetic.main.activity_reactivate.*

import pers.victor.dramelor.SmartPath

class ReactivateActivity : BaseActivity<BasePresenter>(), TextWatcher, View.OnFocusChangeListener {

    /**
     * Holds the last trimmed field text, set by initValue and checkVerificationCode, so it is
     * current only after one of them has run.
     */
    private var authCode = ""

    override fun initWidgets() {
        setTitleBarText(getString(R.string.verification_code))
    }

    override fun setListeners() {
        click(btn_register_verification_code)
        et_verification_code.addTextChangedListener(this)
        et_verification_code.onFocusChangeListener = this
    }

    override fun onWidgetsClick(v: View) {
        when (v) {
            btn_register_verification_code -> {
                initValue()
                // Whitespace-only input such as "  " trims to empty and stops here before any
                // request is sent.
                if (authCode.isEmpty()) {
                    showToast(getString(R.string.please_enter_verification_code))
                    return
                }
                checkVerificationCode()
                // The code sent is trimmed again from the field, so it matches authCode.
                registerWithCode(et_verification_code.text.trim().toString())
            }
        }
    }

    private fun initValue() {
        authCode = et_verification_code.text.toString().trim()
    }
    private fun registerWithCode(registerCode: String) {
        showLoadingDialog()

        accountService.activation(registerCode) {
            success {
                showToast(getString(R.string.activated_successfully))
                dismissLoadingDialog()

                // CLEAR_TASK together with NEW_TASK removes this screen and every other activity
                // in the task, so Back from the login screen does not return here.
                SmartPath.from(this@ReactivateActivity)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .toPath("Account_LoginActivity")
                    .go()
            }
            // Failure codes other than the two handled show no message, but the dialog is
            // dismissed in every failure case.
            failure {
                when (it) {
                    FailureBean.VERIFICATION_CODE_IS_INVALID_ERROR -> showToast(getString(R.string.verification_code_is_invalid))
                    FailureBean.NETWORK_TIMEOUT_ERROR -> showToast(getString(R.string.timeout))
                    else -> {}
                }

                dismissLoadingDialog()
            }
        }
    }

    private fun checkVerificationCode(): Boolean {
        authCode = et_verification_code.text.toString().trim()
        if (authCode.isEmpty()) {
            showToast(getString(R.string.please_enter_verification_code))
            return false
        }

        // Reached only with non-empty text, so the button is enabled and made fully opaque.
        btn_register_verification_code.isEnabled = true
        btn_register_verification_code.alpha = 1.0F
        return true
    }

    override fun bindLayout(): Int {
        return R.layout.activity_reactivate
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Runs after every edit. When the field is empty, the button state is left unchanged here, and
     * checkVerificationCode shows the enter-code toast.
     */
    override fun afterTextChanged(s: Editable?) {
        initValue()
        if (authCode.isNotEmpty()) {
            btn_register_verification_code.isEnabled = true
            btn_register_verification_code.alpha = 1F
        }
        checkVerificationCode()
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
    }
}
