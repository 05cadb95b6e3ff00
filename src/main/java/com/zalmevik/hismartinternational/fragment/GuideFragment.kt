/*
 * Shows one of two guide pages, chosen by the integer "id" argument, by switching which background
 * image, guide text, skip link and next button are visible. Both the skip link and the next button
 * open the login screen by its string name and then call finish(). initWidgets and setListeners
 * both use requireView(), so they only work once the fragment's view exists.
 */
package com.zalmevik.hismartinternational.fragment

import android.view.View
import android.widget.TextView

import com.zalmevik.baseutils.base.BaseFragment
import com.zalmevik.baseutils.util.goActivity
import com.zalmevik.hismartinternational.R

import pers.victor.ext.finish
import pers.victor.ext.gone
import pers.victor.ext.invisiable
import pers.victor.ext.visiable

class GuideFragment : BaseFragment() {
    override fun bindLayout(): Int {
        return R.layout.fragment_guide
    }

    override fun initWidgets() {
         // A null arguments bundle returns early and leaves the layout's default visibility. A
         // bundle without "id" gives 0 from getInt, so page 0 is shown.
         val num = arguments?.getInt("id") ?: return

         when(num){
             0->{
                 // Page 0 removes the next button from the layout (gone), while the page 1 views
                 // are only made invisible and keep their space.
                 requireView().findViewById<View>(R.id.bt_next_guide).gone()

                 requireView().findViewById<View>(R.id.iv_bg_top1).visiable()
                 requireView().findViewById<View>(R.id.iv_bg_top2).invisiable()

                 requireView().findViewById<View>(R.id.tv_guide1).visiable()
                 requireView().findViewById<View>(R.id.tv_guide2).invisiable()

                 requireView().findViewById<View>(R.id.tv_skip).visiable()
             }
             // Page 1 is the mirror of page 0: the next button shows and the skip link is removed.
             1->{
                 requireView().findViewById<View>(R.id.bt_next_guide).visiable()

                 requireView().findViewById<View>(R.id.iv_bg_top2).visiable()
                 requireView().findViewById<View>(R.id.iv_bg_top1).invisiable()

                 requireView().findViewById<View>(R.id.tv_guide2).visiable()
                 requireView().findViewById<View>(R.id.tv_guide1).invisiable()

                 requireView().findViewById<View>(R.id.tv_skip).gone()
             }
             else->{
             }
         }
    }

    override fun setListeners() {
         // Both views are registered so that taps reach onWidgetsClick.
         click(requireView().findViewById(R.id.tv_skip),requireView().findViewById(R.id.bt_next_guide))
    }

    override fun onWidgetsClick(v: View) {
         // The tapped view is matched by looking up each candidate view again. Both branches do
         // the same thing.
         when(v){
             requireView().findViewById<TextView>(R.id.tv_skip)->{
                 activity?.goActivity("Account_LoginActivity")
                 finish()
             }
             requireView().findViewById<TextView>(R.id.bt_next_guide)->{
                 activity?.goActivity("Account_LoginActivity")
                 finish()
             }
             else->{

             }
         }
    }

    override fun useTitleBar(): Boolean {
        return false
    }


}
