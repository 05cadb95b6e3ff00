/*
 * Screen that only inflates activity_select_device; its widget setup, listener and click hooks
 * from BaseActivity are all empty, so it adds no behavior beyond the layout.
 */
package com.zalmevik.device.activity

import android.view.View
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.device.R

class SelectDeviceActivity: BaseActivity<BasePresenter>() {
    override fun bindLayout() = R.layout.activity_select_device
    override fun initWidgets() {}
    override fun setListeners() {}
    override fun onWidgetsClick(v: View) {}
}
