/*
 * Hosts two swipeable pages, one with the user's shared devices (page 0) and one with shares they
 * received (page 1), under tabs and a custom title bar. Each page keeps its own edit flag. Edit,
 * cancel and select-all clicks set that flag and pass it to the current page's fragment through
 * refreshList. Fragments report content changes through callbacks that reach refreshTitleStatus,
 * which shows or hides the edit icon depending on whether the current list is empty.
 */
package com.zalmevik.device.activity

import android.view.View

import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.isRtl
import com.zalmevik.baseutils.view.RecyclerViewWithEmpty
import com.zalmevik.device.R
import com.zalmevik.device.adapter.ShareTypeAdapter
import com.zalmevik.device.fragment.ReceiveShareListFragment
import com.zalmevik.device.fragment.ShareDeviceListFragment

import kotlinx.android.synthetic.main.activity_share_device_list.*

import pers.victor.ext.addOnPageChangeListener
import pers.victor.ext.click
import pers.victor.ext.gone
import pers.victor.ext.otherwise
import pers.victor.ext.visiable
import pers.victor.ext.yes

class ShareDeviceListActivity : BaseActivity<BasePresenter>() {

    private lateinit var shareFragment: ShareDeviceListFragment
    private lateinit var receiveFragment: ReceiveShareListFragment
    private lateinit var adapter: ShareTypeAdapter
    /**
     * Edit-mode flags for page 0 and page 1. They are kept apart so that swiping between pages
     * restores each page's own mode.
     */
    private var shareEdit: Boolean = false
    private var receiverEdit: Boolean = false
    override fun useTitleBar(): Boolean {
        return false
    }

    override fun bindLayout(): Int = R.layout.activity_share_device_list

    override fun initWidgets() {
        // Each fragment's callback passes its own page index, so refreshTitleStatus can ignore
        // reports from the page that is not showing.
        shareFragment = ShareDeviceListFragment { refreshTitleStatus(0) }
        receiveFragment = ReceiveShareListFragment { refreshTitleStatus(1) }
        adapter = ShareTypeAdapter(supportFragmentManager, arrayOf(shareFragment, receiveFragment))
        share_vp.adapter = adapter
        share_tl.setupWithViewPager(share_vp)
        // Under right-to-left layout the tab indicator may start away from the first tab. Posting
        // waits until the tabs are laid out before moving it to tab 0.
        if (isRtl()) {
            share_tl.post {
                share_tl.setScrollPosition(0, 0f, true)
            }
        }

        // Tapping the title bar scrolls both lists to the top, not only the visible one.
        share_titleBar.click {
            shareFragment.smoothScrollToTop()
            receiveFragment.smoothScrollToTop()
        }
    }

    override fun setListeners() {
        click(*arrayOf(select_all_tv, cancel_tv, share_back_rtl, share_edit_iv))
        share_vp.addOnPageChangeListener {
            // The new page's stored flag decides its buttons. For example, moving from page 1 in
            // edit mode to page 0 with shareEdit false hides cancel and select-all and shows back.
            // The edit icon then depends on whether the share list has items.
            onPageSelected { pageCount ->
                refreshTitleStatus(pageCount)
                yes(pageCount == 0) {
                    pageSelectStatusControl(shareEdit, pageCount)
                } otherwise {
                    pageSelectStatusControl(receiverEdit, pageCount)
                }
            }
        }

        with(share_tl) {
            // The range includes tabCount, and getTabAt returns null there. That null ends the
            // loop by returning from setListeners, which is safe only while this block stays last.
            for (i in 0..tabCount) {
                val tab = getTabAt(i) ?: return
                try {
                    // The tab's view is not exposed, so it is read through reflection
                    val mTabLayout =
                        tab.javaClass.getDeclaredField("mView").apply { isAccessible = true }
                            .get(tab) as View
                    // The tag stores the tab index so the shared listener below knows which
                    // fragment to refresh.
                    mTabLayout.tag = i
                    mTabLayout.setOnClickListener {
                        when (it.tag) {
                            0 -> shareFragment.refreshAdapter()
                            1 -> receiveFragment.refreshAdapter()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun refreshTitleStatus(pageCount: Int) {
        // Ignores calls for a page that is not current.
        if (pageCount != share_vp.currentItem) {
            return
        }
        if (isFinishing) {
            return
        }
        // If the current page's list has items, the edit icon is shown. If it is empty, edit
        // controls are hidden and that page's edit flag is cleared, since there is nothing to
        // edit.
        if (adapter.getItem(share_vp.currentItem).view!!.findViewById<RecyclerViewWithEmpty>(R.id.share_device_rv).adapter?.itemCount != 0) {
            share_edit_iv.visiable()
        } else {
            select_all_tv.gone()
            share_edit_iv.gone()
            yes(share_vp.currentItem == 0) {
                shareEdit = false
            } otherwise {
                receiverEdit = false
            }
        }
    }

    override fun onWidgetsClick(v: View) {
        when (v) {
            select_all_tv -> {
                selectAllClick()
            }
            // Leaves edit mode for the current page only; the other page's flag is unchanged.
            cancel_tv -> {
                cancel_tv.gone()
                share_back_rtl.visiable()
                select_all_tv.gone()
                share_edit_iv.visiable()
                if (share_vp.currentItem == 0) {
                    shareEdit = false
                    shareFragment.refreshList(shareEdit, false)
                } else {
                    receiverEdit = false
                    receiveFragment.refreshList(receiverEdit, false)
                }
            }
            share_edit_iv -> {
                editClick()
            }
            share_back_rtl -> {
                finish()
            }
        }
    }

    /**
     * 页面选择状态UI控制
     */
    fun pageSelectStatusControl(editStatus: Boolean, pageCount: Int) {
        // Edit mode swaps the back button for cancel.
        cancel_tv.visibility = yes(editStatus) { View.VISIBLE } otherwise { View.GONE }
        share_back_rtl.visibility = yes(editStatus) { View.GONE } otherwise { View.VISIBLE }
        yes(editStatus) {
            select_all_tv.visiable()
            share_edit_iv.gone()
        } otherwise {
            select_all_tv.gone()
            // Outside edit mode, visibility of the edit icon is left to refreshTitleStatus, based
            // on whether the list is empty.
            refreshTitleStatus(pageCount)
        }
    }

    private fun editClick() {
        cancel_tv.visiable()
        share_back_rtl.gone()
        select_all_tv.visiable()
        share_edit_iv.gone()
        if (share_vp.currentItem == 0) {
            shareEdit = true
            shareFragment.refreshList(shareEdit, false)
        } else {
            receiverEdit = true
            receiveFragment.refreshList(receiverEdit, false)
        }
    }

    private fun selectAllClick() {
        // Keeps the current edit flag and passes true as the second argument, the select-all
        // request; editClick and cancel pass false.
        if (share_vp.currentItem == 0) shareFragment.refreshList(shareEdit, true) else receiveFragment.refreshList(
            receiverEdit,
            true
        )
    }
}
