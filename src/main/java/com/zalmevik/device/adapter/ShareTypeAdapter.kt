/*
 * Pager adapter that serves a fixed array of fragments by position. Page 0 is titled share and
 * every later page accept, so the titles assume the share fragment comes first.
 */
package com.zalmevik.device.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.zalmevik.baseutils.Common
import com.zalmevik.device.R

class ShareTypeAdapter(
        fm: FragmentManager, private var fragments: Array<Fragment>
) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> Common.context.getString(R.string.share)
            else -> Common.context.getString(R.string.accept)
        }
    }
}
