/*
 * Backs the guide pager with one GuideFragment for each entry of list. The page count follows
 * list.size, but each fragment receives only its page index under the key "id", never the value
 * stored in list.
 */
package com.zalmevik.hismartinternational.adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zalmevik.hismartinternational.fragment.GuideFragment
import java.util.ArrayList

class GuideVpAdapter(fm: FragmentManager, val list: ArrayList<Int>) : FragmentPagerAdapter(fm)  {
    override fun getItem(p: Int): Fragment {
        val bundle = Bundle()
        bundle.putInt("id", p)
        val fragment = GuideFragment()
        fragment.arguments = bundle
        return fragment
    }

    override fun getCount(): Int {
        return list.size
    }
}
