/*
 * Shows the installed version name on a titled screen; initWidgets sets the title and fills the
 * version text from a format resource, and the screen has no listeners or click handling.
 */
package com.zalmevik.hismartinternational.activity

import android.view.View
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.versionName
import com.zalmevik.hismartinternational.R
import kotlinx.android.synthetic.main.activity_app_version.*

class AppVersionActivity : BaseActivity<BasePresenter>() {

    override fun initWidgets() {
        setTitleBarText(getString(R.string.version_title))
        val format = getString(R.string.app_version_head)
        // The app_version_head resource must hold one format specifier that accepts the string
        // from versionName().
        val resultStr = String.format(format, versionName())
        tv_app_version.text = resultStr
    }

    override fun bindLayout(): Int {
        return R.layout.activity_app_version
    }

    override fun setListeners() {

    }
    override fun onWidgetsClick(v: View) {
    }
}
