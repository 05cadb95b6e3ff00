/*
 * Screen for sharing a device with another account by e-mail. The share button is enabled only
 * while the trimmed e-mail field has text. Tapping it checks the address against a pattern, then
 * asks for confirmation in a dialog. Only after confirmation does it call the device service with
 * deviceId and the address. On success it opens DeviceManagementActivity and closes; on failure it
 * shows a message chosen from the failure code.
 */
package com.zalmevik.device.activity

import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.goActivity
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.baseutils.view.HiSmartDialog
import com.zalmevik.device.R
import com.zalmevik.hismartsdk.deviceService
import com.zalmevik.hismartsdk.service.FailureBean
import kotlinx.android.synthetic.main.activity_share_device.*
import pers.victor.ext.otherwise
import pers.victor.ext.yes
import pers.victor.ext.value
import dramelor.module.appdevice.DrameLor

class ShareDeviceActivity : BaseActivity<BasePresenter>(), TextWatcher{

    // Pattern the e-mail of the account to share with has to match
    private val emailMatch = "^[a-zA-Z0-9][\\w.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z.]*[a-zA-Z]$"

    /**
     * Must be assigned before a share is sent, since reading an unset lateinit property throws.
     */
    lateinit var deviceId: String

    override fun bindLayout() = R.layout.activity_share_device

    override fun afterTextChanged(s: Editable?) {
        // Trimming makes a field of only spaces count as empty. Both branches set the same
        // background, so only the enabled state and alpha change.
        share_email_et.text.trim().toString().isEmpty().yes {
            share_bt.isEnabled = false
            share_bt.alpha = 0.5f
            share_bt.setBackgroundResource(R.drawable.btn_default)
        }.otherwise {
            share_bt.isEnabled = true
            share_bt.alpha = 1.0f
            share_bt.setBackgroundResource(R.drawable.btn_default)
        }
    }

    override fun initWidgets() {
        window.setBackgroundDrawable(ColorDrawable(0xFFFFFFFF.toInt()))
        // Starts disabled because afterTextChanged runs only once the text is edited.
        share_bt.isEnabled = false
        DrameLor.inject(this)
        setTitleBarText(getString(R.string.share_device_title))
    }

    override fun setListeners() {
        click(share_bt)
        share_email_et.addTextChangedListener(this)
    }

    override fun onWidgetsClick(v: View) {
        if (v == share_bt) showShareDialog()
    }

    private fun showShareDialog() {
        val email = share_email_et.value.trim()
        if (email.matches(emailMatch.toRegex()))
        {
            HiSmartDialog.Builder(this)
                .setMessage(getString(R.string.share_risk_warning))
                .setPositiveButton(getString(R.string.share)) {
                    shareDevice()
                }.create().show()
        }else{
            showToast(getString(R.string.incorrect_email_format))
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    private fun shareDevice() {
        // The loading dialog is dismissed on both the success path and the failure path.
        showLoadingDialog(false)
        val email = share_email_et.value.trim()
        deviceService.shareDevice(deviceId, email) {
            success {
                showToast(getString(R.string.share_success))
                goActivity("DeviceManagementActivity")
                dismissLoadingDialog()
                finish()
            }
            failure {
                when(it){
                    FailureBean.DEVICE_SHARE_ACCOUNT_NOT_EXIST -> {  showToast(getString(R.string.mailbox_unregistered)) }
                    FailureBean.DEVICE_SHARE_OWNER -> { showToast(getString(R.string.device_cannot_share_give_yourself))}
                    FailureBean.DEVICE_ALREADY_GRANTED_ERROR -> { showToast(getString(R.string.share_repeat))}
                    else -> showToast(it.message)
                }
                dismissLoadingDialog()
            }
        }
    }
}
