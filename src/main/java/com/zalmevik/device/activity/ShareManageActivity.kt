/*
 * Screen whose content layout is given to BaseActivity through bindLayout; its widget setup,
 * listener and click overrides add no behaviour of their own.
 */
package com.zalmevik.device.activity

import android.view.View

import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.device.R

class ShareManageActivity : BaseActivity<BasePresenter>() {
    override fun bindLayout() = R.layout.activity_share_manage

    override fun initWidgets() {
    }

    override fun setListeners() {

    }
    
    override fun onWidgetsClick(v: View) {
    }

}
