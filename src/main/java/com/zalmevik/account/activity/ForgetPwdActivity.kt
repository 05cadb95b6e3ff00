/*
 * Screen for requesting a password reset by email. Typing in the email field enables or dims the
 * next button. Clicking the button checks the address format, shows a loading dialog and calls
 * accountService.forgetPassword. Both callbacks dismiss the dialog. Success moves to the next
 * route; failure shows a toast chosen by the FailureBean code, and an unconfirmed account is also
 * routed to a reactivation screen.
 */
package com.zalmevik.account.activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.blankj.utilcode.util.RegexUtils
import com.zalmevik.account.R
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.goActivity
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.hismartsdk.accountService
import com.zalmevik.hismartsdk.service.FailureBean
import kotlinx.android.synthetic.main.activity_forget_pwd.*
import pers.victor.ext.value
import pers.victor.dramelor.SmartPath

class ForgetPwdActivity : BaseActivity<BasePresenter>() {
    override fun initWidgets() {
        window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        setTitleBarText(getString(R.string.reset_pwd))
        et_email.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Whitespace-only input counts as empty, so "  " keeps the button disabled at half
                // opacity.
                if (et_email.text.toString().trim().isNotEmpty()) {
                    btn_next.isEnabled = true
                    btn_next.alpha = 1.0f
                } else {
                    btn_next.isEnabled = false
                    btn_next.alpha = 0.5f
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    override fun setListeners() {
        click(btn_next)
    }


    override fun onWidgetsClick(v: View) {
        when (v) {
            btn_next -> {
                val account = et_email.text.toString().trim()
                // The format is only checked here, not in the watcher, so any non-blank text
                // enables the button, but an entry such as "abc" is stopped with a toast before
                // the loading dialog or any request.
                if (!RegexUtils.isEmail(account)) {
                    showToast(getString(R.string.email_format_error))
                    return
                }
                showLoadingDialog()
                accountService.forgetPassword(account) {
                    success {
                        showToast(getString(R.string.send_success))
                        dismissLoadingDialog()
                        // The toast and dialog dismissal run before navigation, and this activity
                        // is not finished here.
                        goActivity(this@ForgetPwdActivity, "Account_ReactivateForgotPwdActivity")
                    }

                    failure {
                        dismissLoadingDialog()
                        // Any code other than the two listed falls through to the generic
                        // request-error toast.
                        when (it) {

                            FailureBean.NETWORK_TIMEOUT_ERROR -> showToast(getString(R.string.timeout))

                            // The field's value is passed under the key "account" so the
                            // reactivation route receives the address.
                            FailureBean.ACCOUNT_SHOULD_BE_CONFIRM_ERROR -> {
                                showToast(getString(R.string.account_not_be_actived))
                                SmartPath.from(this@ForgetPwdActivity)
                                        .toPath("Account_ReactivateMailActivity")
                                        .putString("account", et_email.value)
                                        .go()
                            }

                            else -> showToast(getString(R.string.request_error))
                        }
                    }

                }
            }
        }
    }


    override fun bindLayout(): Int {
        return R.layout.activity_forget_pwd
    }

}
