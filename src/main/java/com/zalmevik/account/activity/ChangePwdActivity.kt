/*
 * Screen for changing the password, with three input fields, a save button and a link to the
 * forgot-password screen. The activity is the text watcher and focus listener for all three
 * fields. These callbacks refresh the cached trimmed values oldPwd, newPwd and confirmPwd, and
 * they also turn the save button on or off. On save, the input goes through local checks before
 * accountService.changePassword is called. On success, stored values are wiped except the account
 * name and the user is sent to the login screen with the task cleared. Each failure type maps to
 * its own toast.
 */
package com.zalmevik.account.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.zalmevik.account.R
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.account
import com.zalmevik.baseutils.util.appVersion
import com.zalmevik.baseutils.util.goActivity
import com.zalmevik.baseutils.util.launchFirst
import com.zalmevik.baseutils.util.passWord
import com.zalmevik.baseutils.util.pwd
import com.zalmevik.baseutils.util.setMaxLength
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.baseutils.util.versionCode
import com.zalmevik.baseutils.view.NoEmojiEditText
import com.zalmevik.hismartsdk.accountService
import com.zalmevik.hismartsdk.service.FailureBean
import pers.victor.ext.spClearAll
import pers.victor.dramelor.SmartPath

class ChangePwdActivity : BaseActivity<BasePresenter>(),TextWatcher,View.OnFocusChangeListener {

    private var editText: EditText? = null
    /**
     * Cached trimmed field contents. initValue and the check methods overwrite them, so they are
     * only as current as the last of those calls.
     */
    private var oldPwd = ""
    private var newPwd = ""
    private var confirmPwd = ""

    override fun bindLayout(): Int {
        return R.layout.activity_change_pwd
    }
    /**
     * Checks run only when a field loses focus. The when compares the view against each looked-up
     * field, and only the matching field's check runs, showing an empty-field toast if needed.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        editText = v as EditText
        if (! hasFocus){
            when(v){
                findViewById<NoEmojiEditText>(R.id.et_used_pwd) ->{
                    checkOldPwd()
                }
                findViewById<NoEmojiEditText>(R.id.et_new_pwd) ->{
                    checkNewPwd()
                }
                findViewById<NoEmojiEditText>(R.id.et_confirm_pwd) ->{
                    checkConfirmPwd()
                }
            }
        }
    }
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * This runs after an edit in any of the three fields, so it rereads all of them instead of
     * using s. Save is enabled only when every trimmed value is non-empty. For example, "abc", "
     * ", "x" keeps it disabled at half alpha, because the second value trims to empty.
     */
    override fun afterTextChanged(s: Editable?) {
        initValue()
        if (oldPwd.isNotEmpty() && newPwd.isNotEmpty() && confirmPwd.isNotEmpty()){
            findViewById<Button>(R.id.btn_save).isEnabled = true
            findViewById<Button>(R.id.btn_save).alpha = 1f
        }else{
            findViewById<Button>(R.id.btn_save).isEnabled = false
            findViewById<Button>(R.id.btn_save).alpha = 0.5f
        }
    }

    override fun initWidgets() {
        window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        setTitleBarText(getString(R.string.change_pwd))
        // Caps each field at 40 characters. The lambda gives the rule toast for that particular
        // field.
        setMaxLength(findViewById<NoEmojiEditText>(R.id.et_confirm_pwd),40){
            showToast(getString(R.string.confirm_pwd_rule))
        }
        setMaxLength(findViewById<NoEmojiEditText>(R.id.et_new_pwd),40){
            showToast(getString(R.string.new_pwd_rule))
        }
        setMaxLength(findViewById<NoEmojiEditText>(R.id.et_used_pwd),40){
            showToast(getString(R.string.old_pwd_rule))
        }
    }

    override fun setListeners() {
        click(findViewById<Button>(R.id.btn_save),
            findViewById<TextView>(R.id.tv_forget_pwd))
        // One listener instance is shared by all three fields, which is why the callbacks have to
        // find out which field fired or reread every field.
        val list = arrayListOf(findViewById<NoEmojiEditText>(R.id.et_used_pwd),
            findViewById<NoEmojiEditText>(R.id.et_new_pwd),findViewById<NoEmojiEditText>(R.id.et_confirm_pwd))
        list.forEach {
            it.addTextChangedListener(this)
            it.onFocusChangeListener = this
        }
    }

    override fun onWidgetsClick(v: View) {
        when (v) {
            findViewById<TextView>(R.id.tv_forget_pwd) -> {
                goActivity(this, "Account_ForgetActivity")
            }
            findViewById<Button>(R.id.btn_save) ->{
                // initValue refreshes the cache. The && chain then stops at the first empty field,
                // so only one empty-field toast appears.
                initValue()
                if (checkOldPwd() && checkNewPwd() && checkConfirmPwd()){
                    // The checks run in this order: old password equals the stored pwd, new and
                    // confirm are each at least 8 characters, new differs from old, and new equals
                    // confirm. The first failure shows its toast and returns. Example: correct old
                    // password, new "abcd1234", confirm "abcd123" gives the confirm-rule toast,
                    // not the mismatch toast, because the length check comes first.
                    if (oldPwd != pwd){
                        showToast(getString(R.string.error_old_pwd))
                        return
                    }
                    if (newPwd.length < 8 ){
                        showToast(getString(R.string.new_pwd_rule))
                        return
                    }
                    if (confirmPwd.length < 8 ){
                        showToast(getString(R.string.confirm_pwd_rule))
                        return
                    }

                    if (newPwd == oldPwd){
                        showToast(getString(R.string.pwd_has_used))
                        return
                    }
                    if (newPwd != confirmPwd) {
                        showToast(getString(R.string.inconsistent_pwd))
                        return
                    }
                    // The loading dialog is dismissed in both the success and failure callbacks.
                    showLoadingDialog()
                    accountService.changePassword(oldPwd, newPwd) {
                        success {
                            dismissLoadingDialog()
                            // Keep only the account name across the preferences reset
                            val currentAccount = account
                            // Clearing wipes the stored account too, so it is read beforehand.
                            // launchFirst, the restored account, the emptied passWord and
                            // appVersion are written only after the wipe, so they survive it.
                            spClearAll()
                            launchFirst = false
                            account = currentAccount
                            passWord = ""
                            appVersion = versionCode()
                            // CLEAR_TASK together with NEW_TASK removes this screen and everything
                            // beneath it, so Back from login cannot return here.
                            SmartPath.from(this@ChangePwdActivity).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).
                                toPath("Account_LoginActivity").
                                go()
                        }
                        failure {
                            // Only password-rule and timeout failures get their own messages.
                            // Every other failure shows the generic change-failed toast.
                            when(it){
                                FailureBean.PASSWORD_RULE_ERROR ->{//修改密码规则错误
                                    showToast(getString(R.string.pwd_rule))
                                }
                                FailureBean.NETWORK_TIMEOUT_ERROR -> {
                                    showToast(getString(R.string.timeout))
                                }
                                else ->{
                                    showToast(getString(R.string.change_fail))
                                }
                            }
                            dismissLoadingDialog()
                        }
                    }
                }
            }
            else ->{}
        }
    }

    /**
     * Rereads all three fields at once without any toasts, unlike the check methods, which show a
     * prompt when their field is empty.
     */
    private fun initValue(){
        oldPwd = findViewById<NoEmojiEditText>(R.id.et_used_pwd).text.toString().trim()
        newPwd = findViewById<NoEmojiEditText>(R.id.et_new_pwd).text.toString().trim()
        confirmPwd = findViewById<NoEmojiEditText>(R.id.et_confirm_pwd).text.toString().trim()
    }
    /**
     * Updates newPwd as a side effect and returns false with a prompt when the trimmed value is
     * empty. The save handler depends on both the return value and the refreshed cache.
     */
    private fun checkNewPwd():Boolean{
        newPwd = findViewById<NoEmojiEditText>(R.id.et_new_pwd).text.toString().trim()
        if (newPwd.isEmpty()){
            showToast(getString(R.string.please_enter_new_pwd))
            return false
        }
        return true
    }

    /**
     * Same pattern as checkNewPwd, applied to oldPwd.
     */
    private fun checkOldPwd():Boolean{
        oldPwd = findViewById<NoEmojiEditText>(R.id.et_used_pwd).text.toString().trim()
        if (oldPwd.isEmpty()){
            showToast(getString(R.string.please_enter_original_pwd))
            return false
        }
        return true
    }
    /**
     * Same pattern as checkNewPwd, applied to confirmPwd.
     */
    private fun checkConfirmPwd():Boolean{
        confirmPwd = findViewById<NoEmojiEditText>(R.id.et_confirm_pwd).text.toString().trim()
        if (confirmPwd.isEmpty()){
            showToast(getString(R.string.please_enter_new_pwd_again))
            return false
        }
        return true
    }
}
