/*
 * Shows the devices other users have shared with this one, and lets the user open an online device
 * or delete a selection of shares. A load fetches the received shares first and then the full
 * device list. It pairs each share with the device whose devId equals its shareDeviceId, and puts
 * the pairs into `data`, which the adapter reads. Listeners registered in setListeners reload the
 * list when the device list changes and patch net status or properties in place; onDestroy removes
 * them. The hosting ShareDeviceListActivity switches edit mode through refreshList, and onRefresh
 * fires when deleting empties the list.
 */
package com.zalmevik.device.fragment

import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalmevik.baseutils.base.BaseFragment
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.baseutils.view.HiSmartDialog
import com.zalmevik.baseutils.view.RtlImageView
import com.zalmevik.device.R
import com.zalmevik.device.activity.ShareDeviceListActivity
import com.zalmevik.device.adapter.ShareListAdapter
import com.zalmevik.device.entity.ShareDeviceBean
import com.zalmevik.hismartsdk.deviceService
import com.zalmevik.hismartsdk.service.FailureBean
import com.zalmevik.hismartsdk.service.OnDeviceStatusChangedListener
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.hismartsdk.service.device.bean.DeviceNetStatusEnum
import com.zalmevik.hismartsdk.service.device.bean.ShareDevice
import kotlinx.android.synthetic.main.fragment_share_device_list.view.*
import pers.victor.ext.findColor
import pers.victor.ext.gone
import pers.victor.ext.visiable
import pers.victor.ext.yes
import pers.victor.dramelor.SmartPath

/**
 * onRefresh is invoked, with Unit, only from clearData, once the last share has been deleted.
 */
class ReceiveShareListFragment(val onRefresh : (Unit) -> Unit)  : BaseFragment() {
    private lateinit var adapter : ShareListAdapter
    private var deviceChangeCallback: ((List<DeviceBean>) -> Unit)? = null
    private var deviceStatusChangedListener: OnDeviceStatusChangedListener? = null
    /**
     * The adapter is built with this same list object, so it is changed in place with clear,
     * addAll and remove; assigning a new list would leave the adapter showing the old one.
     */
    internal var data :  MutableList<ShareDeviceBean> = mutableListOf()
    /**
     * Refilled on every successful load; the item click handler looks devices up here by devId
     * rather than through data.
     */
    internal var deviceList = arrayListOf<DeviceBean>()

    override fun bindLayout()  : Int{
        return R.layout.fragment_share_device_list
    }

    override fun initData() {
        // Passes false, so the first load shows the pull-to-refresh spinner.
        requestReceivedDeviceList(false)
    }

    fun smoothScrollToTop(){
        view!!.share_device_rv.smoothScrollToPosition(0)
    }

    override fun initWidgets() {
        view!!.share_device_rv.layoutManager = LinearLayoutManager(activity)
        view!!.share_device_rv.setEmptyView(view!!.empty_device_ll)
        // The first callback gets a devId and opens the control page only when the matching device
        // is ONLINE; an id with no match gives a null bean and falls through to the offline toast.
        // The second runs after a selection change to recompute the delete button.
        adapter = ShareListAdapter(data,this, {
            var devId = it
            var bean = deviceList.find { it.devId == devId }
            if (bean?.deviceNetStatus  ==DeviceNetStatusEnum.ONLINE){
                SmartPath.from(mContext)
                    .toPath("DeviceControlVueActivity")
                    .putParcelable("Device",bean)
                    .go()
            }else{
                showToast(getString(R.string.device_is_offline))
            }
        }, {
            setSelectStatus()
        })
        view!!.share_device_rv.adapter = adapter
        view!!.share_device_srl.setColorSchemeColors(findColor(R.color.blue_default))

    }

    override fun setListeners() {
        click(view!!.share_delete_bt)
        // A change pushed by the service reloads with isAuto true, so no spinner appears.
        deviceChangeCallback = deviceService.addDeviceListChangedListener {
            requestReceivedDeviceList(true)
        }
        view!!.share_device_srl.setOnRefreshListener {
            requestReceivedDeviceList(false)
        }
        deviceStatusChangedListener = deviceService.addDeviceStatusChangedListener {
            onNetStatusChanged { _, deviceId, netStatus ->
                data.filter { it.deviceBean?.devId == deviceId }
                    .forEach {
                        it.deviceBean?.deviceNetStatus = netStatus
                        nofityItemChange(it)
                    }
            }
            onPropertyStatusChanged { _, deviceId, propList ->
                println("onPropertyStatusChanged = $propList")
                data.filter { it.deviceBean?.devId == deviceId }
                    .forEach {
                        it.deviceBean?.devicePropList = propList
                        nofityItemChange(it)
                    }
            }
        }

    }

    override fun onWidgetsClick(v: View) {
        when(v){
            view!!.share_delete_bt ->{
                //是否确认删除设备
                HiSmartDialog.Builder(activity!!)
                    .setTitle(getString(R.string.delete_device))
                    .setMessage(getString(R.string.message_delete_device_accept))
                    .setPositiveButton {
                        requestDelete()
                    }.create()
                    .show()
            }
        }
    }


    override fun useTitleBar() = false


    fun refreshList(isEdit: Boolean, isAllSelect: Boolean){
        // Edit mode shows the delete button and disables pull-to-refresh, so a reload cannot
        // replace data while rows are being selected.
        view!!.share_delete_bt.visibility = yes(isEdit) { View.VISIBLE }
            .otherWise { View.GONE }
        adapter.setStatus(isEdit)
        adapter.selectAll(isAllSelect)
        view!!.share_device_srl.isEnabled = !isEdit
        // The button starts enabled only when everything is selected; after that, setSelectStatus
        // keeps it in step with each tap.
        yes(isAllSelect) {
            setDeleteButtonState(true)
        }.otherWise {
            setDeleteButtonState(false)
        }
    }

    //删除选中的分享设备
    private fun requestDelete(){
        // Gathers the ShareDevice of every selected row; with none selected, it shows a toast and
        // sends no request.
        var deleteList = mutableListOf<ShareDevice>()
        data.filter { it.isSelect }
            .forEach {
                deleteList.add(it.shareDevice)
            }
        if (deleteList.isEmpty()) {
            showToast(getString(R.string.pick_at_least_one))
            return
        }
        showLoadingDialog(false)
        deviceService.deleteShareDevices(deleteList){
            success {
                // The success result is a list of share ids, which clearData matches against
                // shareId.
                clearData(it)
                dismissLoadingDialog()
            }
            failure {
                when (it) {
                    FailureBean.NETWORK_TIMEOUT_ERROR -> showToast(getString(R.string.timeout))
                    else -> showToast(getString(R.string.delete_failure))
                }
                dismissLoadingDialog()
            }
        }

    }

    //请求我接收的分享设备
    private fun requestReceivedDeviceList(isAuto: Boolean) {
        // Automatic reloads skip the spinner; manual and initial loads show it until a callback
        // clears it.
        if (!isAuto)
            view!!.share_device_srl.isRefreshing = true
        // The device list is requested only after the shares arrive, so a share failure leaves
        // deviceList and data untouched.
        deviceService.getShareFromOthersDeviceList {
            success { shareDevices ->
                deviceService.getDeviceList {
                    Log.e("AAA","000_"+shareDevices)
                    success { devices ->
                        deviceList.clear()
                        deviceList.addAll(devices)
                        Log.e("AAA","111_"+devices)

                        data.clear()
                        // For example, a share with shareDeviceId "a" pairs with the device whose
                        // devId is "a"; with no such device, its deviceBean is null.
                        var shareDeviceBeans =  shareDevices.map {
                            ShareDeviceBean(
                                shareDevice = it,
                                deviceBean = devices.find {device-> it.shareDeviceId == device.devId }
                            )
                        }
                        Log.e("AAA","222_"+shareDeviceBeans)
                        data.addAll(shareDeviceBeans)
                        // The callback can arrive after the fragment has left its activity, so the
                        // view is touched only while an activity is attached.
                        if (activity != null)  {
                            view!!.share_device_rv.adapter?.notifyDataSetChanged()
                            // An empty result forces edit mode off and disables the delete button.
                            if (data.size == 0) {
                                refreshList(false, false)
                            }
                            view!!.share_device_srl.isRefreshing = false
                            (activity as ShareDeviceListActivity).refreshTitleStatus(1)
                        }
                        dismissLoadingDialog()
                    }

                    failure {
                        if (activity != null)
                            view!!.share_device_srl.isRefreshing = false
                        dismissLoadingDialog()
                    }
                }
            }
            failure {
                dismissLoadingDialog()
                if (activity != null)
                    view!!.share_device_srl.isRefreshing = false
            }
        }
    }

    internal fun clearData(result : List<String>) {
        // Each returned id is checked against every entry, and all entries with that shareId are
        // removed. For example, result ["s1"] on entries s1 and s2 leaves only s2.
        result.forEach {
            val iterator = data.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (it == item.shareDevice.shareId) {
                    iterator.remove()
                }
            }
        }
        adapter.notifyDataSetChanged()
        // Once the list is empty, the activity's cancel text is hidden, its back icon is shown and
        // the delete button disappears before the host is told through onRefresh.
        if (data.isEmpty()) {
            activity?.findViewById<TextView>(R.id.cancel_tv)?.gone()
            activity?.findViewById<RtlImageView>(R.id.share_back_rtl)?.visiable()
            view!!.share_delete_bt.gone()
            onRefresh(Unit)
        }
        // Runs after every deletion, so the button ends up disabled whatever rows remain.
        setDeleteButtonState(false)
    }

    private fun setSelectStatus(){
        // The button is enabled when at least one row is selected.
        if (!data.filter { it.isSelect }.isNullOrEmpty()){
            setDeleteButtonState(true)
        }else{
            setDeleteButtonState(false)
        }
    }



    private fun setDeleteButtonState(isEnabled : Boolean){
        view!!.share_delete_bt.isEnabled = isEnabled
        yes(isEnabled) {
            // Both branches set the same background, so only alpha (1 or 0.5) shows the state.
            view!!.share_delete_bt.alpha = 1f
            view!!.share_delete_bt.setBackgroundResource(R.drawable.btn_default)
        }.otherWise {
            view!!.share_delete_bt.alpha = 0.5f
            view!!.share_delete_bt.setBackgroundResource(R.drawable.btn_default)
        }
    }

    internal fun nofityItemChange(deviceBean: ShareDeviceBean) {
        // The row position comes from indexOf in data, so the bean passed in must be an element of
        // that list.
        view!!.share_device_rv.adapter?.notifyItemChanged(data.indexOf(deviceBean))
    }

    fun refreshAdapter(){
        // Only scrolls to the first row, the same as smoothScrollToTop.
        view!!.share_device_rv.smoothScrollToPosition(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters both service listeners so the service no longer calls into this destroyed
        // fragment.
        deviceChangeCallback?.let { deviceService.removeDeviceListChangedListener(it) }
        deviceStatusChangedListener?.let { deviceService.removeDeviceStatusChangedListener(it) }
    }

}
