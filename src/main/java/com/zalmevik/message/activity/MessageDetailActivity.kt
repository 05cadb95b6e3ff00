/*
 * Shows one message's date, device name and content. initWidgets calls DrameLor.inject(this)
 * before it reads the three lateinit fields, and reading any field still unset throws
 * UninitializedPropertyAccessException.
 */
package com.zalmevik.message.activity

import android.view.View
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.hismartsdk.aylacloud.util.toMultiLanguage
import com.zalmevik.message.R
import kotlinx.android.synthetic.main.activity_message_detail.*
import pers.victor.ext.date
import dramelor.module.appmessage.DrameLor

class MessageDetailActivity : BaseActivity<BasePresenter>() {

    lateinit var time: String

    lateinit var devName: String

    lateinit var content: String

    override fun setListeners() {
    }

    override fun onWidgetsClick(v: View) {

    }

    override fun initWidgets() {
        DrameLor.inject(this)
        setTitleBarText(devName)
        // The text must parse as a Long, or toLong throws NumberFormatException.
        tv_time.text = time.toLong().date("MM/dd/yyyy")
        tv_title.text = devName
        // Shows the second ';'-separated segment passed through toMultiLanguage, so "a;b;c" gives
        // "b"; text with no ';' throws IndexOutOfBoundsException.
        tv_content.text = content.split(";")[1].toMultiLanguage(application)
    }

    override fun bindLayout(): Int = R.layout.activity_message_detail

}
