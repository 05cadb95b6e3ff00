/*
 * Shows an "email sent" screen with the address passed in the intent extra "email" and a
 * confirmation button.
 */
package com.zalmevik.account.activity

import android.view.View
import android.widget.Button
import android.widget.TextView

import com.zalmevik.account.R
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter

import dramelor.module.appaccount.DrameLor

class EmailSentActivity : BaseActivity<BasePresenter>() {
    lateinit var email: String

    override fun initWidgets() {
        DrameLor.inject(this)
        setTitleBarText(getString(R.string.email_sent))
        // The text comes straight from the intent extra rather than the email field; a missing
        // extra leaves the view empty.
        findViewById<TextView>(R.id.tv_email).text = intent.getStringExtra("email")
    }

    override fun setListeners() {
        // Registers the button with the base class's click helper, so taps reach onWidgetsClick.
        click(findViewById<Button>(R.id.btn_activated_successfully))
    }

    override fun onWidgetsClick(v: View) {
        when (v) {
            findViewById(R.id.btn_activated_successfully) as Button -> {
            }
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_email_sent
    }

}
