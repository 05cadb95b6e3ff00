/*
 * Pages through a list of rooms, one page per RoomBean, with titles taken from each room's
 * roomName. getItem builds a new DeviceListFragment for each page and passes it its RoomBean as a
 * Parcelable under the key "Room". setPrimaryItem records which fragment the pager is currently
 * showing.
 */
package com.zalmevik.device.adapter

import android.os.Bundle
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.zalmevik.device.fragment.DeviceListFragment
import com.zalmevik.hismartsdk.service.home.bean.RoomBean

class DeviceFragmentAdapter(fm: FragmentManager, val room: List<RoomBean>) : FragmentStatePagerAdapter(fm) {
    
    override fun getItem(position: Int): Fragment {
        val fragment = DeviceListFragment()
        fragment.arguments = Bundle().apply { putParcelable("Room", room[position]) }
        return fragment
    }

    override fun getCount() = room.size

    override fun getPageTitle(position: Int) = room[position].roomName

    /**
     * Null until the pager first calls setPrimaryItem; after that it holds the fragment at the
     * current page.
     */
    var currentFragment: DeviceListFragment? = null

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        // The cast holds because getItem only ever creates DeviceListFragment instances.
        currentFragment = `object` as DeviceListFragment
        super.setPrimaryItem(container, position, `object`)
    }
}
