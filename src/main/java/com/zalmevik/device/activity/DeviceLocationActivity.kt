/*
 * Displays only the device location layout. Click handling, widget setup and listener hooks are
 * all empty, so the screen adds no behavior of its own.
 */
package com.zalmevik.device.activity

import android.view.View
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.device.R

class DeviceLocationActivity : BaseActivity<BasePresenter?>() {
    override fun bindLayout(): Int {
        return R.layout.activity_device_location
    }

    override fun onWidgetsClick(v: View) {}
    override fun initWidgets() {}
    override fun setListeners() {}
}
