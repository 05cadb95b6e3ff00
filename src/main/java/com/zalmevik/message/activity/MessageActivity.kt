/*
 * Shows a paged list of device status-warning messages, with pull-to-refresh, load-more, and an
 * edit mode for selecting and deleting messages. Each resume reloads the device list first,
 * logging in with the stored account if no other activity is open, and then reloads page 0 of the
 * messages. Each message's JSON content is parsed into a warning bean and matched by device id
 * against the cached device list to get a nickname and icon. The `data` list backs the adapter
 * directly, so code changes it and then notifies the adapter. The device-change and push listeners
 * registered in initWidgets are removed in onDestroy.
 */
package com.zalmevik.message.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.account
import com.zalmevik.baseutils.util.getDeviceIcon
import com.zalmevik.baseutils.util.goActivity
import com.zalmevik.baseutils.util.pwd
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.baseutils.view.CustomLoadMoreView
import com.zalmevik.baseutils.view.HiSmartDialog
import com.zalmevik.hismartsdk.accountService
import com.zalmevik.hismartsdk.deviceService
import com.zalmevik.hismartsdk.messageService
import com.zalmevik.hismartsdk.service.FailureBean
import com.zalmevik.hismartsdk.service.OnMessageReceivedListener
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.hismartsdk.service.message.bean.MsgTypeStatusWarnBean
import com.zalmevik.message.R
import com.zalmevik.message.adapter.MessageCenterAdapter
import com.zalmevik.message.entity.MessageBean
import kotlinx.android.synthetic.main.activity_message.*
import pers.victor.ext.ActivityMgr
import pers.victor.ext.click
import pers.victor.ext.findColor
import pers.victor.ext.gone
import pers.victor.ext.inflate
import pers.victor.ext.no
import pers.victor.ext.visiable
import pers.victor.ext.yes
import dramelor.module.appmessage.DrameLor

/**
 * 消息中心
 */
class MessageActivity : BaseActivity<BasePresenter>(),
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * This is the same list instance handed to MessageCenterAdapter, so each clear, add or remove
     * here must be followed by an adapter notify call to show on screen.
     */
    private var data = ArrayList<MessageBean>()
    /**
     * Device cache used only to turn a message's device id into a nickname; it is replaced
     * wholesale by the change listener and by initDevList.
     */
    private var deviceList = ArrayList<DeviceBean>()
    private lateinit var adapter: MessageCenterAdapter
    /**
     * Inflated on first access, which happens when initWidgets installs it as the adapter's empty
     * view.
     */
    private val empty by lazy {
        inflate(R.layout.item_message_empty)
    }

    /**
     * Kept so onDestroy can hand the same callback back to removeDeviceListChangedListener.
     */
    private var deviceChangeCallback: ((List<DeviceBean>) -> Unit)? = null
    /**
     * Zero-based page index: onRefresh resets it to 0 and load-more increments it before fetching,
     * so the first load-more requests page 1.
     */
    private var pageNo = 0
    private var subscribePushMsg: OnMessageReceivedListener? = null

    override fun bindLayout() = R.layout.activity_message

    override fun initWidgets() {
        initTitleBar()
        rv_message.layoutManager = LinearLayoutManager(this)
        // The adapter's callback recomputes the delete button state from the selection flags of
        // every row.
        adapter = MessageCenterAdapter(data) {
            setDeleteBtnEnable(data.any { it.isSelected })
        }
        adapter.setLoadMoreView(CustomLoadMoreView())
        adapter.setEmptyView(empty)
        rv_message.adapter = adapter
        srl_message.setColorSchemeColors(findColor(R.color.blue_default))
        srl_message.setOnRefreshListener(this)
        adapter.setOnLoadMoreListener({
            pageNo++
            initMsgList(pageNo)
        }, rv_message)

        // In edit mode a tap only toggles that row's selection; otherwise the message is marked
        // read unless readStatus is already "2", and the detail screen opens with msgId passed as
        // its content.
        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.editor) {
                adapter.data[position].isSelected = !adapter.data[position].isSelected
                adapter.notifyItemChanged(position)
                setDeleteBtnEnable(data.any { it.isSelected })
            } else {
                data[position].run {
                    if (readStatus != "2") {
                        read(msgId)
                    }
                    DrameLor.from(this@MessageActivity)
                            .toMessageDetailActivity()
                            .setDevName(devName)
                            .setTime(startTime)
                            .setContent(msgId)
                            .go()
                }
            }
        }

        // Deletes the single long-pressed message after confirmation; returning true consumes the
        // long press.
        adapter.setOnItemLongClickListener { _, _, position ->
            HiSmartDialog.Builder(this)
                    .setMessage(getString(R.string.delete_message))
                    .setPositiveButton(getString(R.string.delete)) {
                        delete(arrayListOf(data[position].msgId))
                    }
                    .create()
                    .show()
            true
        }

        // Tapping the title bar scrolls the list back to the top.
        titleBar?.click {
            rv_message.smoothScrollToPosition(0)
        }

        addDeviceChangeListener()
        // Any status-warning push reloads page 0; the returned listener is kept for unsubscribing
        // in onDestroy.
        subscribePushMsg = messageService.subscribePushMsg {
            onStatusWarnMessageReceived {
                onRefresh()
            }
        }
    }

    /**
     * The right button's text also serves as the mode flag: "edit" means normal mode and "select
     * all" means edit mode. The click handlers below branch on that text.
     */
    private fun initTitleBar() {
        setTitleBarText(getString(R.string.message_center))
        if (data.isNotEmpty()) {
            setTitleBarRight(getString(R.string.edit))
            setTitleBarRight(R.drawable.ic_edit)
        }
        // Does nothing on an empty list. In normal mode it enters edit mode; in edit mode it
        // selects every row unless all are already selected.
        setTitleBarRightClick {
            if (adapter.data.size == 0) {
                return@setTitleBarRightClick
            }
            when {
                titleBarRight!! == getString(R.string.edit) -> {
                    editor(true)
                }
                !adapter.isSelectedAll() -> {
                    adapter.selectedAll()
                }
                else -> {
                }
            }
        }
        // In edit mode the left button acts as cancel; otherwise it closes the screen.
        setTitleBarLeftClick {
            when {
                titleBarRight!! == getString(R.string.select_all) -> {
                    editor(false)
                }
                else -> {
                    finish()
                }
            }
        }
    }

    private fun addDeviceChangeListener() {
        // Only refreshes the cache; rows already built keep their old names until the next load.
        deviceChangeCallback = deviceService.addDeviceListChangedListener {
            deviceList.clear()
            deviceList.addAll(it)
        }
    }

    private fun initDevList() {
        // When ActivityMgr tracks only this activity, it logs in with the stored account and
        // password before fetching devices. A failed login opens the login screen and closes this
        // one.
        if (ActivityMgr.activities().size == 1) {
            showLoadingDialog(false)
            accountService.login(account, pwd) {
                success {
                    deviceService.getDeviceList {
                        success {
                            deviceList.clear()
                            deviceList.addAll(it)
                            onRefresh()
                            dismissLoadingDialog()
                        }
                        failure {
                            dismissLoadingDialog()
                        }
                    }
                }
                failure {
                    goActivity("Account_LoginActivity")
                    finish()
                    dismissLoadingDialog()
                }
            }
        } else {
            // Otherwise it skips login; devices are still fetched before messages so names can be
            // resolved.
            deviceService.getDeviceList {
                success {
                    deviceList.clear()
                    deviceList.addAll(it)
                    onRefresh()
                }
                failure {
                }
            }
        }
    }

    private fun initMsgList(pageNo: Int) {
        // Requests 10 messages per page; the same size is the end-of-list test below.
        messageService.getMsgListByPageNo(pageNo, 10, "") {
            success {
                runOnUiThread {
                    // Page 0 replaces the list, while later pages append to it.
                    if (pageNo == 0) {
                        data.clear()
                    }
                    it!!.forEach {
                        // The message content is a JSON string; a device id with no match in
                        // deviceList gives a blank name.
                        val warnBean = Gson().fromJson(it.content, MsgTypeStatusWarnBean::class.java)
                        val device = deviceList.firstOrNull { item -> item.devId == warnBean.deviceid }
                        // Refrigerator types pick a drawable by subtype "1", "2" or "3", and any
                        // other subtype falls back to the second drawable; other types use
                        // getDeviceIcon.
                        val icon = when (warnBean.devTypeCode.contains("Refrigerator")) {
                            true -> {
                                when (warnBean.deviceSubTypeCode) {
                                    "1" -> R.drawable.ic_refrigerator1
                                    "2" -> R.drawable.ic_refrigerator2
                                    "3" -> R.drawable.ic_refrigerator3
                                    else -> R.drawable.ic_refrigerator2
                                }
                            }
                            false -> {
                                warnBean.devTypeCode.getDeviceIcon()
                            }
                        }
                        data.add(
                                MessageBean(
                                        msgId = it.msgId,
                                        warnContent = warnBean.warning,
                                        startTime = it.startTime,
                                        readStatus = it.readStatus,
                                        msgOnwerId = it.msgOwnerId,
                                        devIcon = icon,
                                        devId = warnBean.deviceid,
                                        devName = device?.devNickName ?: ""
                                )
                        )
                    }

                    if (data.isNotEmpty()) {
                        setTitleBarRight(getString(R.string.edit))
                        setTitleBarRight(R.drawable.ic_edit)
                    }

                    adapter.notifyDataSetChanged()
                    if (srl_message.isRefreshing) {
                        srl_message.isRefreshing = false
                    }
                    adapter.loadMoreComplete()
                    // A short page marks the end: 10 items keep load-more on, while 7 items turn
                    // it off.
                    adapter.setEnableLoadMore((it.size < 10).yes { false }.no { true })
                }

            }
            // On failure the rows already loaded stay, but the spinner stops and load-more is
            // turned off until the next refresh.
            failure {
                if (srl_message.isRefreshing) {
                    srl_message.isRefreshing = false
                }
                adapter.loadMoreComplete()
                adapter.setEnableLoadMore(false)
            }
        }
    }

    /**
     * Entering edit mode shows the delete button disabled until something is selected, and it
     * disables pull-to-refresh so a reload cannot replace the rows being selected.
     */
    fun editor(editor: Boolean) {
        when (editor) {
            true -> {
                //点击编辑后，右侧变成全选，左侧取消，变为编辑模式，可以删除
                setTitleBarRight(getString(R.string.select_all))
                setTitleBarRight(R.drawable.ic_select_all)
                setTitleBarLeft(getString(R.string.cancel))
                adapter.editor = true
                btn_message_delete.visiable()
                setDeleteBtnEnable(false)
                srl_message.isEnabled = false
            }
            false -> {
                //取消恢复正常，清除选中状态，取消编辑模式，关闭删除按钮
                setTitleBarLeft(R.drawable.ic_back)
                setTitleBarRight(getString(R.string.edit))
                setTitleBarRight(R.drawable.ic_edit)

                // Leaving edit mode clears every selection so the next edit session starts empty.
                data.forEach {
                    it.isSelected = false
                }

                adapter.editor = false
                btn_message_delete.gone()

                srl_message.isEnabled = true
            }
        }
    }

    private fun setDeleteBtnEnable(enable: Boolean) {
        btn_message_delete.isEnabled = enable
        // A disabled button is shown at 0.7 alpha and an enabled one at full opacity.
        btn_message_delete.alpha = enable.yes { 1f }.no { 0.7f }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes devices and messages, for example read states after
        // returning from the detail screen.
        initDevList()
    }

    override fun onRefresh() {
        pageNo = 0
        initMsgList(pageNo)
    }

    override fun setListeners() {
        // Clicks are routed to onWidgetsClick by the base class.
        click(btn_message_delete)
    }

    override fun onWidgetsClick(v: View) {
        when (v) {
            btn_message_delete -> {
                HiSmartDialog.Builder(this)
                        .setMessage(getString(R.string.delete_message))
                        .setPositiveButton {
                            // Collects the ids of all selected rows for a single batch delete.
                            var selectedList =
                                    data.filter {
                                        it.isSelected
                                    }

                            var msgIdList =
                                    selectedList.map {
                                        it.msgId
                                    }

                            delete(msgIdList)
                        }
                        .create()
                        .show()
            }
        }
    }

    /**
     * Used for both the single long-press delete and the batch delete. On success it removes
     * matching rows locally without refetching, leaves edit mode, and clears the right title once
     * the list is empty.
     */
    fun delete(msgIdList: List<String>) {
        showLoadingDialog()
        messageService.deleteMessages(msgIdList) {

            success {
                dismissLoadingDialog()
                data.filter {
                    msgIdList.contains(it.msgId)
                }.forEach {
                    data.remove(it)
                    editor(false)
                }
                if (data.isEmpty()) {
                    // An empty right title hides the edit entry; the right click also returns
                    // early while the adapter has no rows.
                    setTitleBarRight("")

                }
            }
            failure {
                when (it) {
                    // A network timeout gets its own toast, and every other failure shows the
                    // generic delete-failure message.
                    FailureBean.NETWORK_TIMEOUT_ERROR -> {
                        showToast(getString(R.string.timeout))
                    }
                    else -> {
                        showToast(getString(R.string.delete_failure))
                    }
                }
                dismissLoadingDialog()
            }
        }
    }

    /**
     * The result is ignored and the local readStatus is left unchanged; the row shows its new
     * state after the next page load.
     */
    private fun read(msgId: String) {
        messageService.markMessageAlreadyRead(msgId) {
            success {

            }
            failure {

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters both listeners added in initWidgets so the services stop calling back into a
        // destroyed activity.
        deviceChangeCallback?.let { deviceService.removeDeviceListChangedListener(it) }
        subscribePushMsg?.let { messageService.unsubscribePushMsg(it) }
    }
}
