/*
 * Lists the shares the user has made and pairs each share with the matching device, so every row
 * can show that device's live network and property status. requestSharedDeviceList fetches the
 * share list and then the device list, joins them into data, refreshes the RecyclerView and calls
 * onRefresh. A device-status listener, registered in setListeners and removed in onDestroy,
 * patches matching rows in place. The host switches edit mode through refreshList; the delete
 * button follows the selection, and a confirmed delete sends the selected shares to
 * deleteShareDevices, after which clearData drops the returned share ids.
 */
package com.zalmevik.device.fragment

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zalmevik.baseutils.base.BaseFragment
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.baseutils.view.HiSmartDialog
import com.zalmevik.baseutils.view.RecyclerViewWithEmpty
import com.zalmevik.baseutils.view.RtlImageView
import com.zalmevik.device.R
import com.zalmevik.device.adapter.ShareListAdapter
import com.zalmevik.device.entity.ShareDeviceBean
import com.zalmevik.hismartsdk.deviceService
import com.zalmevik.hismartsdk.service.FailureBean
import com.zalmevik.hismartsdk.service.OnDeviceStatusChangedListener
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.hismartsdk.service.device.bean.DeviceNetStatusEnum
import com.zalmevik.hismartsdk.service.device.bean.ShareDevice
import pers.victor.ext.findColor
import pers.victor.ext.gone
import pers.victor.ext.no
import pers.victor.ext.visiable
import pers.victor.ext.yes
import pers.victor.dramelor.SmartPath

/**
 * onRefresh is called after each successful list load and again when a delete empties the list, so
 * the host can update its own state.
 */
class ShareDeviceListFragment(
    val onRefresh:(Unit)->Unit
) :BaseFragment(){
    private lateinit var adapter:ShareListAdapter
    /**
     * The same list instance is handed to ShareListAdapter, so changes are made to it in place and
     * then followed by a notify call.
     */
    var data = mutableListOf<ShareDeviceBean>()
    private var deviceStatusChangedListener : OnDeviceStatusChangedListener? = null

    /**
     * Holds the device list from the last successful fetch; the row click handler searches it by
     * device id.
     */
    var deviceList = arrayListOf<DeviceBean>()

    override fun initData() {
        requestSharedDeviceList()
    }

    override fun initWidgets() {
        requireView().findViewById<RecyclerViewWithEmpty>(R.id.share_device_rv).run {
            layoutManager = LinearLayoutManager(activity)
            setEmptyView(requireView().findViewById<LinearLayout>(R.id.empty_device_ll))
        }

        // The third argument receives a device id. An id missing from deviceList gives a null
        // bean, which is not ONLINE, so it shows the offline toast. The trailing lambda
        // re-evaluates the delete button whenever a row's selection changes.
        adapter = ShareListAdapter(data, this, {
            val deviceBean = deviceList.firstOrNull { d -> d.devId == it }
            if (deviceBean?.deviceNetStatus == DeviceNetStatusEnum.ONLINE ){
                SmartPath.from(mContext)
                    .toPath("DeviceControlVueActivity")
                    .putParcelable("Device", deviceBean)
                    .go()
            }else{
                showToast(getString(R.string.device_is_offline))
            }
        }){
             setSelectStatus()
        }

        requireView().findViewById<RecyclerViewWithEmpty>(R.id.share_device_rv).adapter = adapter
        requireView().findViewById<SwipeRefreshLayout>(R.id.share_device_srl).setColorSchemeColors(findColor(R.color.blue_default))
    }

    override fun setListeners() {
        click(requireView().findViewById<Button>(R.id.share_delete_bt))
        requireView().findViewById<SwipeRefreshLayout>(R.id.share_device_srl).setOnRefreshListener {
            requestSharedDeviceList()
        }
        // The returned listener is kept so onDestroy can unregister it.
        deviceStatusChangedListener = deviceService.addDeviceStatusChangedListener {
            //网络状态改变
            onNetStatusChanged{_: String, deviceId: String, netStatus: DeviceNetStatusEnum ->
                data.filter {
                    // Every row whose device has this id is updated. Rows whose share had no
                    // matching device have a null deviceBean and are skipped.
                    it.deviceBean?.devId == deviceId
                }.forEach {
                    it.deviceBean?.deviceNetStatus = netStatus
                    nofityItemChange(it)
                }

            }
            //设备状态改变
            onPropertyStatusChanged{_: String, deviceId: String, propList: MutableMap<String, Any> ->
                System.out.println("onPropertyStatusChanged = $propList")
                data.filter {
                    it.deviceBean?.devId == deviceId
                }.forEach {
                        // The whole property map is replaced, not merged.
                        it.deviceBean?.devicePropList = propList
                        nofityItemChange(it)
                    }
            }
        }
    }

    override fun onWidgetsClick(v: View) {
        if (v == requireView().findViewById<Button>(R.id.share_delete_bt)){
            // Nothing is deleted until the dialog's positive button is pressed.
            HiSmartDialog.Builder(activity!!)
                .setTitle(getString(R.string.delete_device))
                .setMessage(getString(R.string.message_delete_device_share))
                .setPositiveButton {
                    requestDelete()
                }
                .create()
                .show()
        }
    }

    override fun bindLayout(): Int  = R.layout.fragment_share_device_list


    override fun useTitleBar(): Boolean = false

    /**
     * Pull-to-refresh is turned off while editing. The delete button starts enabled only when
     * everything is selected: refreshList(true, false) shows the button at half alpha and
     * disabled.
     */
    fun refreshList(isEdit: Boolean, isAllSelect: Boolean) {
        requireView().findViewById<Button>(R.id.share_delete_bt)?.visibility = isEdit.yes { View.VISIBLE }.no { View.GONE }
        adapter.setStatus(isEdit)
        adapter.selectAll(isAllSelect)
        requireView().findViewById<SwipeRefreshLayout>(R.id.share_device_srl)?.isEnabled = !isEdit
        isAllSelect.yes { setDeleteButtonState(true) }.no { setDeleteButtonState(false) }
    }

    private fun requestDelete(){
        val list = arrayListOf<ShareDevice>()
        data.filter { it.isSelect }.forEach {
            list.add(it.shareDevice)
        }
        // With nothing selected, no request is sent.
        if (list.isEmpty()){
            showToast(getString(R.string.pick_at_least_one))
            return
        }
        // Both the success and the failure branch dismiss this dialog.
        showLoadingDialog(false)
        deviceService.deleteShareDevices(list) {
            success {
                // The success value is the list of share ids that were removed.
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

    /**
     * Makes one full iterator pass over data for each id; removing through the iterator avoids
     * changing the list while it is being iterated. For ids [a, b] and five rows, that is two
     * passes over the rows.
     */
    internal fun clearData(shareIds: List<String>) {
        for (shareId in shareIds){
            val iterator = data.iterator()
            while (iterator.hasNext()){
                val next = iterator.next()
                if (shareId == next.shareDevice.shareId){
                    iterator.remove()
                }
            }
        }
        adapter.notifyDataSetChanged()
        // Once no rows are left, edit mode is left: the cancel text and delete button are hidden,
        // the back icon is shown, and the host is told through onRefresh.
        if (data.isEmpty()){
            activity?.findViewById<TextView>(R.id.cancel_tv)?.gone()
            activity?.findViewById<RtlImageView>(R.id.share_back_rtl)?.visiable()
            requireView().findViewById<Button>(R.id.share_delete_bt).gone()
            onRefresh(Unit)
        }
        // The removed rows were the selected ones, so nothing selected remains.
        setDeleteButtonState(false)
    }


    private fun requestSharedDeviceList() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.share_device_srl).isRefreshing = true
        // The device list is requested only after the share list succeeds, because the join needs
        // both lists.
        deviceService.getShareToOthersDeviceList {
            success {
                val shareDevices = it
                deviceService.getDeviceList {
                    success {
                        deviceList.clear()
                        deviceList.addAll(it)
                        data.clear()
                        // Each share is joined to the device whose devId equals its shareDeviceId;
                        // if no device matches, deviceBean is null.
                        data.addAll(shareDevices.map {shareDevice->
                            ShareDeviceBean(shareDevice =  shareDevice,deviceBean = it.firstOrNull { device->
                                device.devId == shareDevice.shareDeviceId
                            })
                        }.also { Log.v("sample_dev", it.toString()) })

                        // View updates are skipped when the fragment has no activity, but
                        // onRefresh still runs below.
                        if (activity != null){
                            // An empty result forces edit mode off with nothing selected.
                            if (data.size == 0) refreshList(false,false)
                            requireView().findViewById<RecyclerViewWithEmpty>(R.id.share_device_rv).adapter?.notifyDataSetChanged()
                            requireView().findViewById<SwipeRefreshLayout>(R.id.share_device_srl).isRefreshing = false
                        }
                        onRefresh(Unit)
                    }
                    failure {
                        if (activity != null){
                            requireView().findViewById<SwipeRefreshLayout>(R.id.share_device_srl).isRefreshing = false
                        }
                    }
                }
            }
            failure {
                if (activity != null){
                    requireView().findViewById<SwipeRefreshLayout>(R.id.share_device_srl).isRefreshing = false
                }
            }
        }
    }

    /**
     * The delete button is enabled when at least one row is selected.
     */
    private fun setSelectStatus() {
        val filterdata = data.filter { it.isSelect }
        if (filterdata.isEmpty()){
            setDeleteButtonState(false)
        }else{
            setDeleteButtonState(true)
        }
    }

    private fun setDeleteButtonState(isEnabled: Boolean) {
        requireView().findViewById<Button>(R.id.share_delete_bt).isEnabled = isEnabled
        // Both branches set the same background; only alpha changes, 1 when enabled and 0.5 when
        // disabled.
        isEnabled.yes {requireView().findViewById<Button>(R.id.share_delete_bt).alpha = 1f
            requireView().findViewById<Button>(R.id.share_delete_bt).setBackgroundResource(R.drawable.btn_default)
        }.no {requireView().findViewById<Button>(R.id.share_delete_bt).alpha = 0.5f
            requireView().findViewById<Button>(R.id.share_delete_bt).setBackgroundResource(R.drawable.btn_default)}
    }

    /**
     * The row position comes from indexOf on data, so it depends on how ShareDeviceBean defines
     * equality.
     */
    internal fun nofityItemChange(deviceBean: ShareDeviceBean){
        val adapter = requireView().findViewById<RecyclerViewWithEmpty>(R.id.share_device_rv).adapter
        adapter?.notifyItemChanged(data.indexOf(deviceBean))
    }
    /**
     * Scrolls the list smoothly back to the first row; refreshAdapter below does the same.
     */
    fun smoothScrollToTop() {
        requireView().findViewById<RecyclerViewWithEmpty>(R.id.share_device_rv).smoothScrollToPosition(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the listener added in setListeners so status callbacks stop reaching this
        // fragment.
        deviceStatusChangedListener?.let {
            deviceService.removeDeviceStatusChangedListener(it)
        }
    }

    fun refreshAdapter() {
        requireView().findViewById<RecyclerViewWithEmpty>(R.id.share_device_rv).smoothScrollToPosition(0)
    }

}
