/*
 * Screen that inflates activity_add_device and sets its title bar text and elevation, with empty
 * listener and click hooks for the base activity to call.
 */
package com.zalmevik.device.activity

import android.view.View
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.Nil
import com.zalmevik.device.R

class AddDeviceActivity: BaseActivity<Nil>() {

    override fun bindLayout(): Int {
        return R.layout.activity_add_device
    }

    override fun setListeners() {
    }

    override fun initWidgets() {
        setTitleBarText(R.string.add_device)
        // The ?. call skips this step when titleBar is null.
        titleBar?.useElevation(0f)
    }

    override fun onWidgetsClick(v: View) {
    }
}
