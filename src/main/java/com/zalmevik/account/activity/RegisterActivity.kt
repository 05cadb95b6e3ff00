/*
 * Collects an email, a user name and a password typed twice for sign-up, checks them, and submits
 * them through accountService.register. Each edit reruns setBtnEnable, which reloads the four
 * fields through initValue and enables the join button only when the inputs look complete. Leaving
 * a field runs that field's check, which shows a toast on failure. Tapping join runs all checks in
 * order, then a password match, before the network call, whose result becomes a dialog or a toast;
 * the resend text and agreement links route elsewhere through SmartPath.
 */
package com.zalmevik.account.activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.widget.EditText

import com.blankj.utilcode.util.RegexUtils
import com.google.android.material.textfield.TextInputEditText
import com.zalmevik.account.R
import com.zalmevik.baseutils.AppConfig
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.getH5Language
import com.zalmevik.baseutils.util.goActivity
import com.zalmevik.baseutils.util.isLegal
import com.zalmevik.baseutils.util.setMaxLength
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.baseutils.view.HiSmartDialog
import com.zalmevik.baseutils.view.NoEmojiEditText
import com.zalmevik.baseutils.view.RtlCheckBox
import com.zalmevik.hismartsdk.accountService
import com.zalmevik.hismartsdk.hismartsdk
import com.zalmevik.hismartsdk.service.FailureBean
import com.zalmevik.hismartsdk.service.hiSmartSdk.bean.LocaleCountry

import kotlinx.android.synthetic.main.activity_register.*

import pers.victor.ext.addTextChangedListener
import pers.victor.ext.findColor
import pers.victor.ext.invisiable
import pers.victor.ext.otherwise
import pers.victor.ext.visiable
import pers.victor.ext.yes
import pers.victor.dramelor.SmartPath

/**
 * Acts as its own TextWatcher and focus listener, so one instance handles events from several
 * fields and tells them apart by the view passed in.
 */
class RegisterActivity : BaseActivity<BasePresenter>(), View.OnFocusChangeListener,
    TextWatcher {

    /**
     * Trimmed copies of the field text, refreshed only by initValue, so they hold the values from
     * the last check rather than live text; account also feeds the resend route.
     */
    private var account = ""
    private var name = ""
    private var pwd = ""
    private var confirmPwd = ""

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Registered on both et_email and et_username, but updates both clear buttons on every call,
     * so each button tracks its own field whichever one changed. The text is trimmed first, so
     * whitespace-only input counts as empty and hides the button.
     */
    override fun afterTextChanged(s: Editable?) {
        //自定义清空btn的显示
        findViewById<NoEmojiEditText>(R.id.et_email).text.trim().toString().isEmpty().yes {
            btn_delete.invisiable()
        }.otherwise {
            btn_delete.visiable()
        }
        findViewById<NoEmojiEditText>(R.id.et_username).text.trim().toString().isEmpty().yes {
            btn_nameDelete.invisiable()
        }.otherwise {
            btn_nameDelete.visiable()
        }
    }

    /**
     * Validation runs only when a field loses focus; each check shows its own toast, and the
     * Boolean it returns is ignored here.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            when (v) {
                findViewById<NoEmojiEditText>(R.id.et_email) -> {
                    checkEmail()
                }

                findViewById<NoEmojiEditText>(R.id.et_username) -> {
                    checkUserName()
                }
                findViewById<TextInputEditText>(R.id.et_pwd) -> {
                    checkPwd()
                }
                findViewById<TextInputEditText>(R.id.et_confirm_pwd) -> {
                    checkConfirmPwd()
                }
            }
        }
    }

    override fun initWidgets() {
        window.run {
            // FLAG_SECURE keeps the window content out of screenshots and non-secure displays
            // while passwords are on screen.
            setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
        }
        setTitleBarText(getString(R.string.sign_up))
        setTitleBarLeftClick {
            closeActivity()
        }

        //限定输入长度
        et_username.setMaxLength(30) {
            showToast(getString(R.string.user_name_rule))
        }

        et_pwd.setMaxLength(40) {
            showToast(getString(R.string.register_pwd_rule))
        }
        et_confirm_pwd.setMaxLength(40) {
            showToast(getString(R.string.confirm_pwd_rule))
        }

        setResendText()
    }

    /**
     * Builds one string from both texts and styles only the second part: with resend of length 20
     * and click of length 6, both spans cover 20 until 26, exclusive at both ends. The span opens
     * the reactivation-mail route with account as it stood after the last initValue call.
     */
    private fun setResendText() {
        val resend = getString(R.string.did_not_receive_the_email)
        val click = getString(R.string.click_resend)
        val spannableString = SpannableStringBuilder("$resend$click")
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                SmartPath.from(this@RegisterActivity)
                    .toPath("Account_ReactivateMailActivity")
                    .putString("account", account)
                    .go()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Drops the default link underline, so only the blue color marks the clickable
                // part.
                ds.isUnderlineText = false
            }
        }, resend.length, (resend.length + click.length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(
            ForegroundColorSpan(findColor(R.color.blue_default)),
            resend.length,
            (resend.length + click.length),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tv_resend.text = spannableString
    }

    override fun setListeners() {
        click(
            btn_join_in,
            tv_end_user_terms_and_conditions, tv_privacy_policy,
            tv_resend, btn_delete, btn_nameDelete
        )

        // Only these two fields have clear buttons, so only they get the activity as TextWatcher.
        arrayListOf(et_email, et_username).forEach { item ->
            item.addTextChangedListener(this)
        }

        arrayListOf<EditText>(
            et_email,
            et_username,
            et_pwd,
            et_confirm_pwd
        ).forEach { item ->
            item.onFocusChangeListener = this
            // Every change to any of the four fields recomputes the button state from all of them.
            item.addTextChangedListener {
                after {
                    setBtnEnable()
                }
            }
        }

        arrayListOf<RtlCheckBox>(
            iv_end_user_terms_and_conditions, iv_privacy_policy
        ).forEach {
            // Either agreement box changing also reruns setBtnEnable, since both boxes are part of
            // its condition.
            it.setOnCheckedChangeListener { _, _ -> setBtnEnable() }
        }

    }

    override fun onWidgetsClick(v: View) {
        when (v) {
            // Clearing the text fires the watchers, which hide this clear button and disable join.
            btn_delete -> et_email.setText("")
            btn_nameDelete -> {
                et_username.setText("")
            }
            btn_join_in -> {
                //join_in
                if (!checkEmail()) return
                if (!checkUserName()) return
                if (!checkPwd()) return

                if (!checkConfirmPwd()) return

                if (!checkTerms()) return

                // Compared after trimming, because initValue trims both values: "abc12345 " and
                // "abc12345" count as equal.
                if (pwd != confirmPwd) {
                    showToast(getString(R.string.inconsistent_pwd))
                    return
                }
                showLoadingDialog()
                // Sends the trimmed account, pwd and name with an empty string as the last
                // argument; both the success and failure callbacks dismiss the loading dialog.
                accountService.register(account, pwd, name, "") {
                    success { _ ->
                        dismissLoadingDialog()
                        HiSmartDialog.Builder(this@RegisterActivity)
                            .setMessage(getString(R.string.register_success_mark))
                            .setNegativeButtonStatus()
                            .setPositiveButton {
                                // Confirming opens the reactivation screen without finishing this
                                // one, so it stays on the back stack.
                                goActivity("Account_ReactivateActivity")
                            }
                            .create().show()
                    }

                    failure {
                        dismissLoadingDialog()
                        // Three failure codes get their own messages; any other code falls through
                        // to the generic request error.
                        when (it) {
                            FailureBean.ACCOUNT_HAS_BEEN_REGISTER -> {
                                showToast(getString(R.string.account_be_taken))
                            }

                            FailureBean.PASSWORD_RULE_ERROR -> {
                                showToast(getString(R.string.pwd_rule))
                            }

                            FailureBean.NETWORK_TIMEOUT_ERROR -> {
                                showToast(getString(R.string.timeout))
                            }

                            else -> {
                                showToast(getString(R.string.request_error))
                            }
                        }
                    }
                }
            }

            // Same route and extra as the span's onClick, so a tap anywhere on tv_resend also
            // opens the reactivation-mail screen.
            tv_resend -> {
                SmartPath.from(this@RegisterActivity)
                    .toPath("Account_ReactivateMailActivity")
                    .putString("account", account)
                    .go()
            }

            tv_end_user_terms_and_conditions -> {
                // For the USA locale the terms open a policy list with contentType "condition";
                // elsewhere a local HTML asset chosen by getH5Language is shown under a title
                // formatted with the app name. getLocaleCountry gets an empty callback, and its
                // return value is what is compared.
                if (hismartsdk.getLocaleCountry { } == LocaleCountry.USA) {
                    SmartPath.from(this@RegisterActivity)
                        .toPath("Account_PolicyListActivity")
                        .putString("contentType", "condition")
                        .go()
                } else {
                    SmartPath.from(this@RegisterActivity).toPath("Account_UserAgreementActivity")
                        .putString(
                            "title_text",
                            String.format(
                                getString(R.string.register_agreement_introduction),
                                AppConfig.appName
                            )
                        )
                        .putString(
                            "url",
                            "file:///android_asset/CONDITIONS/${getH5Language()}.html"
                        )
                        .go()
                }
            }

            tv_privacy_policy -> {
                // Same locale split as the terms link, with contentType "policy" and the POLICY
                // asset folder.
                if (hismartsdk.getLocaleCountry { } == LocaleCountry.USA) {
                    SmartPath.from(this@RegisterActivity)
                        .toPath("Account_PolicyListActivity")
                        .putString("contentType", "policy")
                        .go()
                } else {
                    SmartPath.from(this@RegisterActivity).toPath("Account_UserAgreementActivity")
                        .putString("title_text", getString(R.string.privacy_policy))
                        .putString(
                            "url",
                            "file:///android_asset/POLICY/${getH5Language()}.html"
                        )
                        .go()
                }
            }
        }
    }

    /**
     * Every check, setBtnEnable and closeActivity call this first, so they read the current text,
     * trimmed.
     */
    private fun initValue() {
        account = findViewById<NoEmojiEditText>(R.id.et_email).text.toString().trim()
        name = findViewById<NoEmojiEditText>(R.id.et_username).text.toString().trim()
        pwd = findViewById<TextInputEditText>(R.id.et_pwd).text.toString().trim()
        confirmPwd = findViewById<TextInputEditText>(R.id.et_confirm_pwd).text.toString().trim()
    }

    fun setBtnEnable() {
        initValue()
        // Only enables the button for non-empty fields, a well-formed email and both agreement boxes.
        // Password length and matching are checked when the button is tapped.
        if (account.isNotEmpty()
            && RegexUtils.isEmail(account)
            && name.isNotEmpty()
            && pwd.isNotEmpty()
            && confirmPwd.isNotEmpty()
            && iv_end_user_terms_and_conditions.isChecked
            && iv_privacy_policy.isChecked
        ) {
            // Full alpha when enabled and 0.5 when disabled, so the state is visible as well as
            // enforced.
            btn_join_in.isEnabled = true
            btn_join_in.alpha = 1.0F
        } else {
            btn_join_in.isEnabled = false
            btn_join_in.alpha = 0.5F
        }
    }

    /**
     * Empty input is tested before the format, so a blank field shows the enter-email prompt, not
     * the format error.
     */
    private fun checkEmail(): Boolean {
        initValue()
        when {
            account.isEmpty() -> {
                showToast(getString(R.string.please_enter_email))
                return false
            }

            !RegexUtils.isEmail(account) -> {
                showToast(getString(R.string.email_format_error))
                return false
            }

            else -> {
                return true
            }
        }
    }

    private fun checkUserName(): Boolean {
        initValue()
        when {
            name.isEmpty() -> {
                showToast(getString(R.string.please_input_username))
                return false
            }

            // isLegal decides the username rule; its toast reuses the text shown when the
            // 30-character cap is hit.
            !name.isLegal() -> {
                showToast(getString(R.string.user_name_rule))
                return false
            }

            else -> {
                return true
            }
        }
    }


    /**
     * Returns false with no toast when the email is empty. The trimmed length must be within 8..40
     * inclusive: 7 characters fail, 8 and 40 pass, 41 fails.
     */
    private fun checkPwd(): Boolean {
        initValue()
        when {
            account.isEmpty() -> {
                return false
            }

            pwd.isEmpty() -> {
                showToast(getString(R.string.please_enter_pwd))
                return false
            }

            pwd.length !in 8..40 -> {
                showToast(getString(R.string.register_pwd_rule))
                return false
            }

            else -> {
                return true
            }
        }
    }


    /**
     * Tests only presence and length; equality with pwd is tested in the join handler. Returns
     * false with no toast when email or password is empty.
     */
    private fun checkConfirmPwd(): Boolean {
        initValue()
        when {
            account.isEmpty() || pwd.isEmpty() -> {
                return false
            }

            confirmPwd.isEmpty() -> {
                showToast(getString(R.string.please_enter_your_password))
                return false
            }

            confirmPwd.length !in 8..40 -> {
                showToast(getString(R.string.please_enter_new_pwd_again))
                return false
            }

            else -> {
                return true
            }
        }
    }


    /**
     * Finishes at once only when all four fields are empty; otherwise a dialog asks first, and
     * only its positive button finishes, so dismissing keeps the form. confirmPwd.length <= 0 is
     * the same test as isEmpty.
     */
    private fun closeActivity() {
        initValue()
        when {
            account.isEmpty() &&
                    name.isEmpty() &&
                    pwd.isEmpty() &&
                    confirmPwd.length <= 0 -> {

                finish()
            }

            else -> {
                HiSmartDialog.Builder(this@RegisterActivity)
                    .setMessage(getString(R.string.are_you_sure))
                    .setPositiveButton {
                        finish()
                    }
                    .create().show()
            }
        }
    }

    /**
     * 校验服务条款是否勾选
     */
    private fun checkTerms(): Boolean {
        // Reads the terms box at tap time; the join button is enabled only when both boxes are
        // checked, per setBtnEnable.
        if (iv_end_user_terms_and_conditions.isChecked) {
            return true
        } else {
            showToast("terms not checked")
            return false
        }
    }

    override fun bindLayout(): Int = R.layout.activity_register

    /**
     * Back takes the same path as the title bar's left button, so a filled form asks for
     * confirmation instead of closing.
     */
    override fun onBackPressed() {
        closeActivity()
    }
}
