/*
 * Lets the user request a new activation email for an account, with the address field prefilled
 * from the injected account. The reactivate button is dimmed to alpha 0.5 and disabled whenever
 * the field is blank, and a text watcher re-evaluates this on every edit. A click first checks the
 * address format, then sendReactivationMail calls accountService.resendActivationEmail. On success
 * the user is sent to the "Account_ReactivateActivity" route. On failure, an already-confirmed
 * account gets its own message and every other failure gets a generic error.
 */
package com.zalmevik.account.activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import com.blankj.utilcode.util.RegexUtils
import com.zalmevik.account.R
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.*
import com.zalmevik.hismartsdk.accountService
import com.zalmevik.hismartsdk.service.FailureBean
import kotlinx.android.synthetic.main.activity_reactivate_mail.*
import pers.victor.ext.*
import dramelor.module.appaccount.DrameLor

class ReactivateMaiActivity : BaseActivity<BasePresenter>() {

    /**
     * Filled by DrameLor.inject; as a lateinit it throws if read before that call, so injection
     * must stay first in initWidgets.
     */
    lateinit var account: String

    override fun initWidgets() {
        DrameLor.inject(this)
        setTitleBarText(getString(R.string.reactivate_mail))
        window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        // Sets the starting button state from the prefilled value, because the watcher below only
        // runs when the text changes.
        et_enter_email.value = account
        if (et_enter_email.value.isEmpty()) {
            bt_reactivate.isEnabled = false
            bt_reactivate.alpha = 0.5f
        }
    }

    override fun setListeners() {

        et_enter_email.addTextChangedListener {
            after {
                // Trims before testing, so a field holding only spaces, such as "  ", counts as
                // empty and disables the button.
                if (et_enter_email.text.toString().trim().isNotEmpty()) {
                    bt_reactivate.isEnabled = true
                    bt_reactivate.alpha = 1.0f
                } else {
                    bt_reactivate.isEnabled = false
                    bt_reactivate.alpha = 0.5f
                }
            }
        }

        click(bt_reactivate)
    }

    override fun onWidgetsClick(v: View) {
        when (v) {
            bt_reactivate -> {
                // Format is checked only on click, so a non-blank but malformed entry such as "a@"
                // leaves the button enabled and stops here with a toast.
                if (!RegexUtils.isEmail(et_enter_email.text.toString().trim())) {
                    getString(R.string.email_format_error).showToast()
                    return
                }

                sendReactivationMail()


            }
        }
    }

    override fun bindLayout(): Int = R.layout.activity_reactivate_mail

    private fun sendReactivationMail() {

        showLoadingDialog()
        val receiverEmail = et_enter_email.value.trim()

        // Second guard on the trimmed text; it shows the receive_email prompt and returns without
        // calling the service.
        if (receiverEmail.isEmpty()) {

            getString(R.string.receive_email).showToast()
            return
        }

        // Both the success and failure blocks dismiss the loading dialog opened at the top of this
        // method.
        accountService.resendActivationEmail(receiverEmail) {
            success {

                dismissLoadingDialog()
                getString(R.string.to_confirm_mail).showToast()
                // Navigation goes through a string route name rather than a class reference.
                goActivity("Account_ReactivateActivity")
            }
            failure {
                dismissLoadingDialog()
                when (it) {
                    // Only the already-confirmed failure gets a specific message.
                    FailureBean.ACCOUNT_HAS_BEEN_CONFIRM ->
                        getString(R.string.email_registered).showToast()
                    else -> getString(R.string.request_error).showToast()
                }
            }
        }
    }

}
