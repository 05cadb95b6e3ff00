/*
 * Shows one room's devices in a pull-to-refresh list, reloading from the device service on resume,
 * on pull, on list-change callbacks and on any posted DeviceBean event. refreshData picks a query
 * by room id ("1" gives devices in no room, "0" gives all devices, anything else gives that room's
 * devices). notifyDateChange then drops hidden ids, refills the shared `data` list, orders it and
 * redraws. Status callbacks change matching entries of `data` in place and redraw one row.
 * Dragging rows saves the new id order, which later refreshes use for sorting, and onDestroy
 * unregisters the listeners added in initWidgets.
 */
package com.zalmevik.device.fragment

import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.zalmevik.baseutils.base.BaseFragment
import com.zalmevik.baseutils.util.getDevSort
import com.zalmevik.baseutils.util.getHiddenDeviceList
import com.zalmevik.baseutils.util.goActivity
import com.zalmevik.baseutils.util.setDevSort
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.device.R
import com.zalmevik.device.adapter.DeviceListAdapter
import com.zalmevik.hismartsdk.aylacloud.toJson
import com.zalmevik.hismartsdk.aylacloud.util.isWaterFull
import com.zalmevik.hismartsdk.getDeviceService
import com.zalmevik.hismartsdk.service.OnDeviceStatusChangedListener
import com.zalmevik.hismartsdk.service.device.bean.DeviceBean
import com.zalmevik.hismartsdk.service.device.bean.DeviceNetStatusEnum
import com.zalmevik.hismartsdk.service.home.bean.RoomBean
import kotlinx.android.synthetic.main.fragment_device_list.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pers.victor.ext.click
import pers.victor.ext.findColor
import pers.victor.ext.gone
import pers.victor.ext.inflate
import pers.victor.ext.visiable
import pers.victor.dramelor.SmartPath

class DeviceListFragment : BaseFragment() {
    /**
     * Handle returned by the service when registering; kept only so onDestroy can pass the same
     * instance back to remove it.
     */
    private var deviceChangeCallback: ((list: List<DeviceBean>) -> Unit)? = null
    private var deviceStatusChangedListener: OnDeviceStatusChangedListener? = null

    fun smoothScrollToTop() {
        rv_device.smoothScrollToPosition(0)
    }


    private lateinit var mItemTouchHelper: ItemTouchHelper
    private lateinit var mItemDragAndSwipeCallback: ItemDragAndSwipeCallback


    companion object {
        private const val TAG = "AAA"
    }


    private val empty by lazy { inflate(R.layout.item_device_empty) }
    /**
     * The adapter is built from this list, so refreshes clear and refill it in place rather than
     * assigning a new list.
     */
    var data: ArrayList<DeviceBean> = ArrayList()

    override fun bindLayout() = R.layout.fragment_device_list

    override fun useTitleBar() = false

    override fun initWidgets() {
        initRecycleView()
        registerEventBus()
        device_list_srl.setColorSchemeColors(findColor(R.color.blue_default))
        // The spinner shows before the first load; every success and failure branch in refreshData
        // turns it off again.
        device_list_srl?.isRefreshing = true
        device_list_srl.setOnRefreshListener {
            refreshData()
        }

        deviceChangeCallback = getDeviceService().addDeviceListChangedListener{
            refreshData()
        }

        deviceStatusChangedListener = getDeviceService().addDeviceStatusChangedListener{

            // Only the first entry with the same devId is updated; if the device is not in `data`,
            // both lookups give null and nothing is redrawn.
            onNetStatusChanged { _, devId, deviceNetStatus ->
                data.firstOrNull { it.devId == devId }?.deviceNetStatus = deviceNetStatus
                Log.e(TAG, "1111-----2data = $data")
                data.firstOrNull { it.devId == devId }?.let { nofityItemChange(it) }
            }

            // Replaces the whole property map on the matching entry, the map the click handler
            // reads for the filter alarm.
            onPropertyStatusChanged { _, devId, propList ->
                data.firstOrNull { it.devId == devId }?.devicePropList = propList
                Log.e(TAG, "1111-----1data = $data")
                data.firstOrNull { it.devId == devId }?.let { nofityItemChange(it) }

            }
        }

    }


    /**
     * Read once from the "Room" argument; without it the id is "0", the all-devices case in
     * refreshData and initEmptyView.
     */
    private val room: RoomBean by lazy {
        arguments?.getParcelable<RoomBean>("Room") ?: RoomBean("0", "AllDeviceRoom")
    }


    /**
     * Delivered on the main thread once registerEventBus has run; the posted bean's contents are
     * ignored, and any event triggers a full reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshDevice(deviceBean: DeviceBean) {
        refreshData()
    }

    override fun onWidgetsClick(v: View) {
    }

    override fun setListeners() {
    }

    override fun onResume() {
        super.onResume()
        refreshData()
    }

    /**
     * Results arrive through callbacks, so the refresh layout is reached with safe calls in case
     * the view is gone by then.
     */
    private fun refreshData() {
        if (room.roomId=="1"){
            getDeviceService().getDeviceListNotInRoom {
                success {
                    notifyDateChange(it.toMutableList())
                    device_list_srl?.isRefreshing = false
                }

                failure {
                    device_list_srl?.isRefreshing = false
                }


            }
        }else if(room.roomId=="0"){
            Log.e(TAG, "AllDeviceRoomId = 0")
            getDeviceService().getDeviceList {
                success {
                    Log.e(TAG, "AllDeviceRoomId = ${it.toMutableList()}")
                    notifyDateChange(it.toMutableList())
                    device_list_srl?.isRefreshing = false
                    Log.e(TAG, "AllDevice: ${it.toJson()}")

                }
                failure {
                    device_list_srl?.isRefreshing = false
                }
            }
        } else {
            getDeviceService().getDeviceListInRoom(room.roomId) {
                success {
                    notifyDateChange(it.toMutableList())
                    device_list_srl?.isRefreshing = false
                }

                failure {
                    device_list_srl?.isRefreshing = false
                }
            }
        }
    }


    /**
     * The hidden-id setting is parsed as a JSON array of strings. The passed list itself is
     * trimmed by removeAll, which is why callers hand in a fresh toMutableList copy.
     */
    fun notifyDateChange(deviceList: MutableList<DeviceBean>) {

        val hiddenDeviceList = getHiddenDeviceList()
        var hiddenDeviceIds = arrayListOf<String>()
        JsonParser().parse(hiddenDeviceList).asJsonArray.forEach { json ->
            hiddenDeviceIds.add(Gson().fromJson<String>(json, String::class.java))

        }

        deviceList.removeAll {
            it.devId in hiddenDeviceIds
        }
        data.clear()
        data.addAll(deviceList)

        Log.e(TAG, "1111-----3data = $data")

        // getDevSort holds the JSON id array written in onItemDragEnd; an empty value means no
        // drag has been saved yet.
        if (getDevSort().isNotEmpty()) {
            // Order by the device ids saved after dragging
            var sortList = Gson().fromJson(getDevSort(), ArrayList::class.java)
            // Ids found in the saved order come first, by their saved position; unknown ids go
            // after them and keep their relative order, since sortWith is stable. Example: saved
            // ["b","a"] and data a, c, b gives b (0), a (1), then c (-1, last).
            data.sortWith { o1, o2 ->
                when {
                    (sortList as List<String>).indexOf(o1.devId) < 0 && sortList.indexOf(o2.devId) < 0 -> 0
                    sortList.indexOf(o1.devId) < 0 && sortList.indexOf(o2.devId) >= 0 -> 1
                    sortList.indexOf(o1.devId) >= 0 && sortList.indexOf(o2.devId) < 0 -> -1
                    else -> sortList.indexOf(o1.devId) - sortList.indexOf(o2.devId)
                }
            }
        } else {
            // Without a saved order, devices are sorted by String.compareTo on the nickname, which
            // is case sensitive, so "Zed" sorts before "alpha".
            if (data.size > 1) {
                data.sortWith{o1,o2-> o1.devNickName.compareTo(o2.devNickName)}
            }
        }

        // The synthetic view can be null when this runs from a late callback, so the redraw is
        // skipped then.
        if (rv_device != null) {
            rv_device.adapter?.notifyDataSetChanged()
        }
    }


    /**
     * The row position comes from looking up the bean in `data` with indexOf, so callers pass an
     * element of that list.
     */
    fun nofityItemChange(deviceBean: DeviceBean) {
        rv_device.adapter?.notifyItemChanged(data.indexOf(deviceBean))
    }


    private fun initRecycleView() {
        initEmptyView()
        rv_device.itemAnimator!!.changeDuration = 0    // 去除 item 更新动画造成的闪烁问题

        // Wraps `data` so the adapter renders whatever notifyDateChange leaves in it.
        val adapter = DeviceListAdapter(data)
        // The callback lets ItemTouchHelper reorder the adapter's items; enableDragItem below
        // connects the adapter to the same helper.
        mItemDragAndSwipeCallback = ItemDragAndSwipeCallback(adapter)
        mItemTouchHelper = ItemTouchHelper(mItemDragAndSwipeCallback)
        mItemTouchHelper.attachToRecyclerView(rv_device)

        rv_device.apply {
            adapter.setEmptyView(empty)
            // Checks in order: an offline device or a full bucket only shows a toast and stays
            // here. A filter alarm whose value prints as "1" shows a toast and still opens the
            // control screen. Any other device opens it directly, with the bean passed as the
            // "Device" parcelable.
            adapter.setOnItemClickListener { adapter, _, position ->
                if ((adapter.data[position] as DeviceBean).deviceNetStatus == DeviceNetStatusEnum.OFFLINE) {
                    showToast(getString(R.string.device_is_offline))
                } else if((adapter.data[position] as DeviceBean).isWaterFull){
                    showToast(getString(R.string.bucket_is_full))
                }else if ((adapter.data[position] as DeviceBean).devicePropList["f_alarm_waterfilter"]!=null && "1" == (adapter.data[position] as DeviceBean).devicePropList["f_alarm_waterfilter"].toString()){
                    showToast(getString(R.string.f_alarm_waterfilter))
                    SmartPath.from(mContext).toPath("DeviceControlVueActivity").putParcelable("Device",adapter.data[position] as Parcelable).go()
                }else {

                    SmartPath.from(mContext).toPath("DeviceControlVueActivity").putParcelable("Device",adapter.data[position] as Parcelable).go()

                }
            }

            adapter.enableDragItem(mItemTouchHelper)
            adapter.setOnItemDragListener(object : OnItemDragListener {
                override fun onItemDragMoving(
                    source: RecyclerView.ViewHolder?,
                    from: Int,
                    target: RecyclerView.ViewHolder?,
                    to: Int
                ) {

                }

                override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, pos: Int) {

                }

                // After a drop, the adapter's current order is saved as a JSON array of devIds,
                // the value notifyDateChange sorts by on later refreshes.
                override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                    val sortList: MutableList<DeviceBean> = adapter.data
                    val devSortList = sortList.map {
                        it.devId
                    }
                    val devSortJson = Gson().toJson(devSortList)
                    setDevSort(devSortJson)

                }
            })
            this.adapter = adapter

        }
    }

    /**
     * The all-devices room offers an add-device button that opens SelectDeviceTypeActivity; every
     * other room hides the button and shows a different description.
     */
    private fun initEmptyView() {
        if (room.roomId == "0") {
            empty.findViewById<Button>(R.id.btn_add_device).visiable()
            empty.findViewById<Button>(R.id.btn_add_device).text = requireContext().getString(R.string.add_dev)
            empty.findViewById<Button>(R.id.btn_add_device).click {
                activity?.goActivity("SelectDeviceTypeActivity")
            }
            empty.findViewById<TextView>(R.id.tv_describe).text = requireContext().getString(R.string.no_device)

        } else {
            empty.findViewById<Button>(R.id.btn_add_device).gone()
            empty.findViewById<TextView>(R.id.tv_describe).text = requireContext().getString(R.string.no_device_describe)
        }
    }

    /**
     * Removes both service listeners so their callbacks stop touching `data` and the list view
     * once the fragment is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.e(TAG, "onDestroy")
        deviceStatusChangedListener?.let {
            getDeviceService().removeDeviceStatusChangedListener(it)
        }
        deviceChangeCallback?.let {
            getDeviceService().removeDeviceListChangedListener(it)
        }
    }
}
