/*
 * Displays the fixed activity_help layout inside the base activity; its hooks are empty, so the
 * screen has no code-driven content.
 */
package com.zalmevik.hismartinternational.activity

import android.view.View
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.hismartinternational.R

class HelpActivity : BaseActivity<BasePresenter>() {

    override fun initWidgets() {
    }

    override fun bindLayout(): Int {
        return R.layout.activity_help
    }

    override fun setListeners() {
    }

    override fun onWidgetsClick(v: View) {
    }
}
