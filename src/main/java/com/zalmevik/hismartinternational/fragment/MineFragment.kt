/*
 * Personal center screen. It reloads the nickname and avatar from accountService on every resume,
 * whenever the fragment is shown again after being hidden, and on each RefreshUserInfo event. Each
 * successful load writes to the views and also copies the values into the shared nickName and
 * avatar properties. A MsgUnReadEntity event toggles the unread-message dot. Row taps open other
 * screens by string name, and the message center row first checks that notifications are enabled.
 */
package com.zalmevik.hismartinternational.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat

import com.zalmevik.baseutils.AppConfig
import com.zalmevik.baseutils.base.BaseFragment
import com.zalmevik.baseutils.bean.MsgUnReadEntity
import com.zalmevik.baseutils.util.avatar
import com.zalmevik.baseutils.util.goActivity
import com.zalmevik.baseutils.util.load
import com.zalmevik.baseutils.util.nickName
import com.zalmevik.baseutils.util.pushSwitch
import com.zalmevik.baseutils.view.HiSmartDialog
import com.zalmevik.hismartinternational.R
import com.zalmevik.hismartinternational.entity.RefreshUserInfo
import com.zalmevik.hismartsdk.accountService
import com.zalmevik.hismartsdk.aylacloud.HiSmartSdkImpl

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pers.victor.ext.Ext

/**
 * 个人中心页面
 */
class MineFragment : BaseFragment() {

    override fun bindLayout(): Int {
        return R.layout.fragment_mine
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        registerEventBus()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun initWidgets() {
        println("initWidgets")
    }

    override fun onResume() {
        super.onResume()

        getUserInfo()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // onResume does not fire when a fragment is shown or hidden within its activity, so
        // becoming visible again triggers a reload here as well.
        if (!hidden) getUserInfo()
    }



    override fun setListeners() {
        click(
            requireView().findViewById<RelativeLayout>(R.id.rl_personal_center),
            requireView().findViewById<RelativeLayout>(R.id.rl_message_center),
            requireView().findViewById<RelativeLayout>(R.id.rl_device_management),
            requireView().findViewById<RelativeLayout>(R.id.rl_share_management),
            requireView().findViewById<RelativeLayout>(R.id.rl_demo_mode),
            requireView().findViewById(R.id.rl_setting)
        )
    }

    override fun onWidgetsClick(v: View) {
        when (v) {
            requireView().findViewById<RelativeLayout>(R.id.rl_personal_center) -> {
                activity?.goActivity("App_PersonalInfoActivity")
            }
            requireView().findViewById<RelativeLayout>(R.id.rl_message_center) ->{
                // Ask for system notifications first, then the in-app push switch
                val notificationsEnabled = NotificationManagerCompat.from(Ext.ctx).areNotificationsEnabled()
                // Worked cases: system notifications off gives the system prompt. Notifications on
                // but pushSwitch false gives the in-app prompt. Both on opens the message screen
                // directly. The negative button of either dialog still opens messages.
                if(!notificationsEnabled) {
                    // context!! throws if the fragment is detached. String.format inserts
                    // AppConfig.appName into the prompt text.
                    HiSmartDialog.Builder(context!!).setMessage(String.format(getString(R.string.open_system_notification_prompt),AppConfig.appName)).setPositiveButton(getString(R.string.to_open)){
                        val intent = Intent()
                        // This action opens the system details page for this app's package, where
                        // notifications can be turned on.
                        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                        intent.data = Uri.fromParts("package", HiSmartSdkImpl.application.packageName, null)
                        startActivity(intent)

                    }.setNegativeButton{
                        activity?.goActivity("Message_MessageActivity")
                    }.create().show()
                }else if (!pushSwitch){
                    HiSmartDialog.Builder(context!!).setMessage(String.format(getString(R.string.open_app_notification_prompt),AppConfig.appName)).setPositiveButton(getString(R.string.to_open)){
                        // The in-app push switch is reached through the settings screen.
                        activity?.goActivity("App_SettingActivity")
                    }.setNegativeButton{
                        activity?.goActivity("Message_MessageActivity")
                    }.create().show()
                }else{
                    activity?.goActivity("Message_MessageActivity")
                }


            }
            requireView().findViewById<RelativeLayout>(R.id.rl_device_management) -> {
                activity?.goActivity("DeviceManagementActivity")
            }
            requireView().findViewById<RelativeLayout>(R.id.rl_share_management) -> {
                activity?.goActivity("ShareDeviceListActivity")
            }
            requireView().findViewById<RelativeLayout>(R.id.rl_demo_mode) -> {
                activity?.goActivity("Account_DemoModeActivity")
            }
            requireView().findViewById<RelativeLayout>(R.id.rl_setting) -> {
                activity?.goActivity("App_SettingActivity")
            }
        }
    }

    private fun getUserInfo() {
        accountService.getUserInfo {
            success {
                // view?. skips the UI update when the callback arrives after the view is gone. The
                // shared nickName and avatar are still updated below in that case.
                view?.findViewById<TextView>(R.id.tv_username)?.text = it.nickName
                // An empty URL skips loading, so the layout's existing image stays in place. A
                // failed load shows the default head portrait.
                if (it.userPicUrl.isNotEmpty())
                    view?.findViewById<ImageView>(R.id.iv_avatar)?.load(
                        it.userPicUrl,
                        isCircle = true,
                        error = R.drawable.ic_head_portrait_b
                    )

                // These shared properties are only updated on success, so they hold the last
                // values fetched.
                nickName = it.nickName
                avatar = it.userPicUrl
            }
            // Failures are ignored, so the screen keeps whatever values it already shows.
            failure {
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshMsgStatus(msgUnReadEntity: MsgUnReadEntity) {
        Log.v("---read_status", msgUnReadEntity.num.toString() + "")
        // num > 0 shows the dot, and 0 or less removes it. MAIN delivery keeps the view change on
        // the UI thread. requireView() throws if the event arrives while there is no view.
        requireView().findViewById<ImageView>(R.id.iv_unread_msg).visibility = if(msgUnReadEntity.num>0) View.VISIBLE else View.GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshUserInfo(refreshUserInfo: RefreshUserInfo){
        // The isRefresh flag is not read, so any RefreshUserInfo event causes a reload.
        getUserInfo()
    }

    override fun useTitleBar(): Boolean {
        return false
    }
}
