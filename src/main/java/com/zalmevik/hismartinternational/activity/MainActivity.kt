package com.zalmevik.hismartinternational.activity

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.bean.MsgUnReadEntity
import com.zalmevik.baseutils.util.postEvent
import com.zalmevik.baseutils.util.setForeground
import com.zalmevik.device.fragment.DeviceFragment
import com.zalmevik.hismartinternational.R
import com.zalmevik.hismartinternational.fragment.MineFragment
import com.zalmevik.hismartinternational.popupwindow.ExitPopupWindow
import com.zalmevik.hismartsdk.messageService
import com.zalmevik.hismartsdk.service.OnMessageReceivedListener
import com.zalmevik.scene.fragment.SmartFragment
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The main screen: the Devices, Smart and Mine tabs. The three fragments are added once and
 * switched by show/hide, so each one refreshes in onHiddenChanged.
 */
class MainActivity : BaseActivity<BasePresenter>() {

    private val fragments = listOf(DeviceFragment(), SmartFragment(), MineFragment())
    private val tabs by lazy { listOf(tv_tab_device, tv_tab_smart, tv_tab_mine) }
    private var current = 0
    private var pushListener: OnMessageReceivedListener? = null
    private val exitPopup: ExitPopupWindow by lazy {
        ExitPopupWindow(this) {
            exitPopup.dismiss()
            finish()
        }
    }

    /**
     * The app is in the foreground while any of its screens is started; MessagingService posts
     * notifications only while it is not.
     */
    private val foreground = object : Application.ActivityLifecycleCallbacks {
        private val started = mutableSetOf<Activity>()
        override fun onActivityStarted(activity: Activity) {
            started.add(activity)
            setForeground(true)
        }

        override fun onActivityStopped(activity: Activity) {
            started.remove(activity)
            if (started.isEmpty()) setForeground(false)
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    override fun bindLayout() = R.layout.activity_main

    override fun useTitleBar() = false

    override fun initWidgets() {
        application.registerActivityLifecycleCallbacks(foreground)
        supportFragmentManager.beginTransaction().apply {
            fragments.forEach { add(R.id.fl_main_container, it) }
            fragments.drop(1).forEach { hide(it) }
        }.commit()
        tabs[current].isSelected = true
        // A status warning that arrives while the main screen lives updates the Mine tab's badge.
        pushListener = messageService.subscribePushMsg {
            onStatusWarnMessageReceived { postUnread() }
        }
    }

    override fun setListeners() {
        click(tv_tab_device, tv_tab_smart, tv_tab_mine)
    }

    override fun onWidgetsClick(v: View) {
        val index = tabs.indexOf(v)
        if (index == current) return
        supportFragmentManager.beginTransaction().hide(fragments[current]).show(fragments[index]).commit()
        tabs[current].isSelected = false
        tabs[index].isSelected = true
        current = index
    }

    override fun onResume() {
        super.onResume()
        postUnread()
    }

    /** Counts the unread messages (readStatus "1", as the message list marks them) for the Mine tab's badge. */
    private fun postUnread() {
        messageService.getMsgListByPageNo(0, Int.MAX_VALUE, "") {
            success { list -> postEvent(MsgUnReadEntity(list.orEmpty().count { it.readStatus == "1" })) }
        }
    }

    override fun onBackPressed() {
        exitPopup.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }

    override fun onDestroy() {
        pushListener?.let { messageService.unsubscribePushMsg(it) }
        application.unregisterActivityLifecycleCallbacks(foreground)
        super.onDestroy()
    }
}
