/*
 * Displays the fixed activity_common_problems layout inside the base activity; every hook is
 * empty, so all content comes from the layout.
 */
package com.zalmevik.hismartinternational.activity

import android.view.View
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.hismartinternational.R

class CommonProblemsActivity : BaseActivity<BasePresenter>() {

    override fun initWidgets() {

    }

    override fun bindLayout(): Int {
        return R.layout.activity_common_problems
    }

    override fun setListeners() {
    }

    override fun onWidgetsClick(v: View) {
    }
}
