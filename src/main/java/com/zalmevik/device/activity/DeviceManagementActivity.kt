/*
 * Shows the current home's devices in a list with pull-to-refresh, an edit mode with select-all,
 * and deletion of one or many devices. Rooms, shares and devices load in parallel through callback
 * objects, and closeRefresh counts completed loads down from countDown before it stops the
 * spinner. deviceList is the data the adapter draws. An SDK change listener rebuilds it through
 * notifyDateChanged, and EventBus events patch single rows. Deleting sends one unbind or
 * share-delete request per selected device, and a background thread waits on a latch for them all.
 */
package com.zalmevik.device.activity

import android.view.View
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.view.HiSmartDialog
import com.zalmevik.device.R
import com.zalmevik.device.bean.DeviceBeanSelected
import com.zalmevik.device.bean.EventDeviceBean
import com.zalmevik.hismartsdk.aylacloud.currentHomeId
import com.zalmevik.hismartsdk.deviceService
import com.zalmevik.hismartsdk.homeService
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.hismartsdk.service.device.bean.ShareDevice
import com.zalmevik.hismartsdk.service.home.bean.RoomBean
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.activity_device_management.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pers.victor.ext.clearWindowBackground
import pers.victor.ext.click
import pers.victor.ext.findColor
import pers.victor.ext.gone
import pers.victor.ext.no
import pers.victor.ext.visiable
import pers.victor.ext.yes

class DeviceManagementActivity : BaseActivity<BasePresenter>() {
    /**
     * Holds the listener returned by addDeviceListChangedListener so that onDestroy can unregister
     * exactly that one.
     */
    private var deviceChangeCallback: ((List<DeviceBean>) -> Unit)? = null

    internal var roomList = arrayListOf<RoomBean>()
    /**
     * Each entry wraps a DeviceBean with an isSelected flag. notifyDateChanged replaces the whole
     * list, and refresh() edits it in place.
     */
    internal var deviceList = arrayListOf<DeviceBeanSelected>()
    internal val adapter by lazy {
        DeviceManagementAdapterFactory(this).invoke()
    }
    /**
     * deleteDeviceList looks up a shared device's ShareDevice here by matching shareDeviceId to
     * devId.
     */
    internal var shareList = arrayListOf<ShareDevice>()

    // Number of pending loads (rooms, shares, devices) before refreshing stops
    private var countDown = 3

    override fun initData() {
        getRoomList()
        getShareList()
        initDeviceList()
        // The spinner starts on because the first three loads are already running, and
        // closeRefresh turns it off.
        srl.isRefreshing = true
        ll_device_list.adapter = adapter
    }

    override fun initWidgets() {
        registerEventBus()
        titleBar?.click {
            ll_device_list.smoothScrollToPosition(0)
        }

        srl.setColorSchemeColors(findColor(R.color.blue_default))
        // A pull starts the same three loads. countDown is already back at 3 because closeRefresh
        // resets it.
        srl.setOnRefreshListener {
            getRoomList()
            getShareList()
            initDeviceList()
        }
        setTitleBarText(getString(R.string.device_management))
        // The right-hand label tells the mode apart. When it reads select_all, this cancels edit
        // mode by clearing every selection and restoring the icons; otherwise it leaves the
        // screen. The adapter leaves edit state in both cases.
        setTitleBarLeftClick {
            adapter.setEditor(false)
            if (titleBarRight == getString(R.string.select_all)) {
                titleBarRight = getString(R.string.edit)
                setTitleBarRight(R.drawable.ic_edit)
                setTitleBarLeft(R.drawable.ic_back)
                btn_delete.gone()
                deviceList.forEach { it.isSelected = false }
                ll_device_list.adapter?.notifyDataSetChanged()
            } else {
                finish()
            }
        }

        // The first tap enters edit mode and shows a dimmed delete button. Later taps, made while
        // the label reads select_all, mark every device selected.
        setTitleBarRightClick {
            adapter.setEditor(true)
            if (titleBarRight == getString(R.string.edit)) {
                titleBarRight = getString(R.string.select_all)
                setTitleBarRight(R.drawable.ic_select_all)
                setTitleBarLeft(getString(R.string.cancel))
                btn_delete.visiable()
                btn_delete.alpha = 0.7f
            } else {
                deviceList.forEach { it.isSelected = true }
                ll_device_list.adapter?.notifyDataSetChanged()
            }

        }

        deviceChangeCallback = deviceService.addDeviceListChangedListener {
            notifyDateChanged(it)
            ll_device_list.adapter?.notifyDataSetChanged()
            // Shares are reloaded so that deleting a shared device can still find its entry; the
            // extra load is counted so closeRefresh stays in step.
            countDown += 1
            getShareList()
        }
        clearWindowBackground(this)
    }

    override fun setListeners() {
        click(btn_delete)
    }

    override fun onWidgetsClick(v: View) {
        when (v) {
            btn_delete -> {
                // A tap with nothing selected does nothing, so the dialog appears only when there
                // is something to delete.
                if (deviceList.any { it.isSelected }) {
                    btnDelete()
                }
            }
        }
    }

    override fun bindLayout() = R.layout.activity_device_management

    private fun btnDelete() {
        HiSmartDialog.Builder(this)
            .setTitle(getString(R.string.title_delete_device))
            .setMessage(getString(R.string.message_delete_device))
            .setPositiveButton(
                textColor = R.color.red_default,
                func = DeleteButtonClick(this)
            )
            .create().show()
    }

    internal fun longClickDelete(deviceBean: DeviceBean) {
        HiSmartDialog.Builder(this)
            .setMessage(getString(R.string.title_delete_device))
            .setPositiveButton(
                textColor = R.color.red_default,
                func = LongClickDeleteAction(this, deviceBean)
            )
            .create().show()
    }

    internal fun setDeleteBtnEnable(enable: Boolean) {
        btn_delete.isEnabled = enable
        // A disabled button is drawn at 0.7 alpha. An enabled one takes its alpha from
        // SetDeleteBtnEnableProvider.
        val alpha = enable.yes(SetDeleteBtnEnableProvider).no { 0.7f }
        btn_delete.alpha = alpha
    }

    private fun initDeviceList() {
        deviceService.getDeviceList(InitDeviceListCallback(this))
    }

    internal fun notifyDateChanged(date: List<DeviceBean>) {
        // Devices are sorted by nickname before wrapping, so nicknames "b", "a" appear as "a",
        // "b". Every rebuild resets all selections, because each bean is wrapped again.
        val beanSelecteds = date.sortedBy { it.devNickName }.map(NotifyDateChangedMapper).toList()
        deviceList.clear()
        deviceList.addAll(beanSelecteds)
        // With no devices, the list and the edit button are hidden and the empty view is shown
        // instead.
        if (date.isEmpty()) {
            ll_device_list.gone()
            empty_device.visiable()
            setTitleBarRightVisibility(View.INVISIBLE)
        } else {
            empty_device.gone()
            ll_device_list.visiable()
            // Edit mode stays on until it is left.
            if (titleBarRight != getString(R.string.select_all)) {
                titleBarRight = getString(R.string.edit)
                setTitleBarRight(R.drawable.ic_edit)
            }
            setTitleBarRightVisibility(View.VISIBLE)
        }
    }

    private fun getRoomList() {
        homeService.getRoomList(GetRoomListCallback(this))

    }

    /**
     * Counts down once per finished load. For example, three loads take it 3→2→1→0, and at 0 the
     * list redraws, the spinner stops and the count returns to 3. After a listener event the count
     * is 4, so four calls are needed.
     */
    fun closeRefresh() {
        countDown -= 1
        if (countDown == 0) {
            ll_device_list.adapter?.notifyDataSetChanged()
            srl.isRefreshing = false
            countDown = 3
        }
    }

    private fun getShareList() {
        deviceService.getShareFromOthersDeviceList(GetShareListCallback(this))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(eventDeviceBean: EventDeviceBean) {
        when (eventDeviceBean.tag) {
            1 -> {
                deviceList.find { it.deviceBean == eventDeviceBean.deviceBean }?.apply {
                    val indexOf = deviceList.indexOf(this)
                    deviceList.removeAt(indexOf)
                    ll_device_list.adapter?.notifyDataSetChanged()
                }
            }
            2 -> {
                deviceList.find { it.deviceBean == eventDeviceBean.deviceBean }?.apply {
                    deviceBean.devNickName = eventDeviceBean.deviceBean.devNickName
                    // The row index is found by comparing the event's bean with each entry's
                    // DeviceBean.
                    ll_device_list.adapter?.notifyItemChanged(deviceList.map(RefreshDeviceBeanMapper)
                        .indexOf(eventDeviceBean.deviceBean)
                    )
                }

            }
        }
    }

    internal fun deleteDeviceList() {
        showLoadingDialog()

        // Ref holders let the callbacks and the waiting thread share the same mutable counters and
        // timeout flag.
        val successCount = Ref.IntRef()
        val timeOut = Ref.BooleanRef()
        // The latch starts at the number of selected devices, and each unbind or share-delete
        // callback, or a device with no request to send, counts it down once. The waiting thread
        // below dismisses the loading dialog only after every one of them has counted.
        val countDownLatch = CountDownLatch(deviceList.count { it.isSelected })
        val needDeleteCount = Ref.IntRef()
        deviceList.filter { it.isSelected }.forEach {
            needDeleteCount.element += 1
            System.out.println(" allSelected - > ${needDeleteCount.element}")
            // The isAdmin() value "1" unbinds the device from the current home and "2" deletes the
            // share. Any other value only counts the latch down, so no request is sent.
            when (it.deviceBean.isAdmin()) {
                "1" -> {
                    System.out.println(" unbindDevice - >1")
                    deviceService.unbindDevice(
                        currentHomeId,
                        it.deviceBean.devId,
                        UnbindDeviceCallback(it, this, needDeleteCount, successCount, countDownLatch, timeOut)
                    )
                }
                "2" -> {
                    System.out.println(" unbindDevice - > 2")
                    shareList.find { shareDevice -> shareDevice.shareDeviceId == it.deviceBean.devId }
                        ?.let { shareDevice ->
                            deviceService.deleteShareDevices(
                                arrayListOf(shareDevice),
                                DeleteShareDevicesCallback(shareDevice, this, needDeleteCount, successCount, countDownLatch, timeOut)
                            )
                        } ?: countDownLatch.countDown()
                }
                else -> countDownLatch.countDown()
            }
        }

        // The wait on the latch runs on its own thread so the main thread stays free while the
        // requests finish.
        val thread = Thread(DeleteDeviceListTask(this, countDownLatch, successCount, needDeleteCount, timeOut))

        thread.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops SDK list changes from touching views after the activity is
        // destroyed.
        deviceChangeCallback?.let {
            deviceService.removeDeviceListChangedListener(it)
        }
    }

}
