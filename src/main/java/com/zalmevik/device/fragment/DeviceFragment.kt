/*
 * Shows one pager page per room, plus an all-devices entry with roomId "0", and binds a tab strip
 * to that pager. Room lists are fetched on resume and whenever the fragment is shown again, then
 * handed to refresh. Refresh skips rebinding when the room membership matches the previous load.
 * RoomBean events posted on the EventBus edit the same list in place. Both paths share data, which
 * the adapter reads, and both reverse its order for right-to-left layouts.
 */
package com.zalmevik.device.fragment

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.zalmevik.baseutils.base.BaseFragment
import com.zalmevik.baseutils.util.goActivity
import com.zalmevik.baseutils.util.isRtl
import com.zalmevik.baseutils.view.tablayout.TabLayout
import com.zalmevik.device.R
import com.zalmevik.device.adapter.DeviceFragmentAdapter
import com.zalmevik.hismartsdk.aylacloud.sortRule
import com.zalmevik.hismartsdk.getHomeService
import com.zalmevik.hismartsdk.service.home.bean.RoomBean
import com.jaeger.library.StatusBarUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pers.victor.ext.click
import pers.victor.ext.getDp

class DeviceFragment : BaseFragment() {

    /**
     * Backing list read by the adapter; it is mutated in place, so every change must be followed
     * by notifyChanged.
     */
    val data = arrayListOf<RoomBean>()
    val deviceFragmentAdapter by lazy {
        DeviceFragmentAdapter(childFragmentManager, data)
    }

    /**
     * Snapshot of the list from the last refresh that rebound the pager, kept to skip redundant
     * rebinds.
     */
    val oldData = arrayListOf<RoomBean>()


    override fun bindLayout() = R.layout.fragment_device

    override fun initWidgets() {
        registerEventBus()
        StatusBarUtil.setLightMode(activity)
        titleBar?.useElevation(0f)
        requireView().findViewById<TextView>(R.id.tv_title).setText(R.string.device)

        requireView().findViewById<ViewPager>(R.id.vp_device).adapter = deviceFragmentAdapter
        requireView().findViewById<TabLayout>(R.id.tb_device).setupWithViewPager(requireView().findViewById(R.id.vp_device))
        requireView().findViewById<TabLayout>(R.id.tb_device)?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Tapping the already selected tab scrolls that page's list back to the top.
            override fun onTabReselected(tab: TabLayout.Tab) {
                deviceFragmentAdapter.currentFragment?.smoothScrollToTop()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
            }

        })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden)
            getRoom()
    }

    override fun onResume() {
        super.onResume()
        getRoom()
    }

    /**
     * Example in RTL with rooms A and B, where data is [B, A, all]: a new room C gives [B, A],
     * then [B, A, C], is sorted to [A, B, C] when that is sortRule order, becomes [all, A, B, C]
     * and is reversed to [C, B, A, all].
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshRoomList(roomBean: RoomBean) {

        // The placeholder is removed first so it is neither matched nor sorted, and the later sort
        // also undoes any earlier RTL reversal.
        data.removeAll { it.roomId == "0" } //移除全部设备
        val bean = data.find { it.roomId == roomBean.roomId }
        // A copy is stored, so later roomName edits on the list entry leave the posted object
        // untouched.
        if (bean == null) data.add(roomBean.copy()) else {
            // An event equal to the stored entry removes it; a differing entry only takes the new
            // roomName, and changes to its other fields are ignored.
            if (bean == roomBean) { //删除房间
                data.remove(roomBean)
            } else {//修改房间名字
                bean.roomName = roomBean.roomName
            }
        }

        if (data.size > 1) data.sortWith(compareBy { it.sortRule() })   //按照设置排列房间

        data.add(0, RoomBean("0", getString(R.string.all_devices))) //增加全部设备
        // Reversing after the insert puts the all-devices entry last in RTL layouts.
        if (isRtl()) {                  //翻转处理
            data.reverse()
        }
        notifyChanged()

    }

    private fun notifyChanged() {
        deviceFragmentAdapter.notifyDataSetChanged()
        requireView().findViewById<TabLayout>(R.id.tb_device)?.setupWithViewPager(requireView().findViewById(R.id.vp_device))
    }


    private fun getRoom() {
        getHomeService()
            .getRoomList {
                success {
                    // The result may arrive after the fragment is detached, when getString and
                    // requireView would throw, so it is dropped.
                    if (!isAdded) return@success
                    refresh(it.toMutableList())
                }
                failure {
                }
            }
    }


    fun refresh(rooms: MutableList<RoomBean>) {
        if (rooms.size > 1)
            rooms.sortWith(compareBy { it.sortRule() })
        data.clear()
        data.add(RoomBean("0", getString(R.string.all_devices)))
        data.addAll(rooms)

        if (isRtl()) {
            data.reverse()
        }
        // Both containsAll checks compare membership by equals, so a list that differs only in
        // order returns here without rebinding or relayout.
        if (oldData.containsAll(data) && data.containsAll(oldData)) {
            return
        }
        oldData.clear()
        oldData.addAll(data)
        notifyChanged()

        // In RTL the all-devices page is last, so it is selected after the tab strip lays out; the
        // margins are mirrored and the strip is aligned right.
        if (isRtl()) {
            requireView().findViewById<TabLayout>(R.id.tb_device)?.post {
                requireView().findViewById<ViewPager>(R.id.vp_device).setCurrentItem(data.size - 1, false)
            }
            (requireView().findViewById<TabLayout>(R.id.tb_device).layoutParams as FrameLayout.LayoutParams).setMargins(
                45.getDp(),
                0,
                5.getDp(), 0
            )
            (requireView().findViewById<TabLayout>(R.id.tb_device).layoutParams as FrameLayout.LayoutParams).gravity = Gravity.RIGHT
        } else {
            (requireView().findViewById<TabLayout>(R.id.tb_device).layoutParams as FrameLayout.LayoutParams).setMargins(
                5.getDp(),
                0,
                45.getDp(), 0
            )
            (requireView().findViewById<TabLayout>(R.id.tb_device).layoutParams as FrameLayout.LayoutParams).gravity = Gravity.LEFT
        }
    }

    override fun setListeners() {
        requireView().findViewById<ImageView>(R.id.iv_device_manage).click {
            activity?.goActivity("Home_RoomManagerActivity")
        }

        requireView().findViewById<ImageView>(R.id.right_bar_iv).click {
            activity?.goActivity("SelectDeviceTypeActivity")
        }
    }

    override fun useTitleBar(): Boolean = false

    override fun onWidgetsClick(v: View) {

    }

}
