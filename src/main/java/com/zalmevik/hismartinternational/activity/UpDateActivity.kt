/*
 * Shows the activity_update layout and nothing more: it sets up no widgets, no listeners and no
 * click handling.
 */
package com.zalmevik.hismartinternational.activity

import android.view.View
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.hismartinternational.R

class UpDateActivity : BaseActivity<BasePresenter>() {
    override fun bindLayout(): Int =R.layout.activity_update

    override fun initWidgets() {

    }

    override fun setListeners() {

    }

    override fun onWidgetsClick(v: View) {

    }
}
