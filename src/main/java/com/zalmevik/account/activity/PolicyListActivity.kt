/*
 * Shows a fixed two-entry location list in a RecyclerView. The adapter receives these items
 * together with the contentType and showButton values injected from the launching intent.
 * DrameLor.inject must run first in initWidgets, before either field is read.
 */
package com.zalmevik.account.activity

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalmevik.account.R
import com.zalmevik.account.adapter.PolicyListAdapter
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import kotlinx.android.synthetic.main.activity_policy_list.*
import dramelor.module.appaccount.DrameLor

class PolicyListActivity : BaseActivity<BasePresenter>() {

    /**
     * These are filled by DrameLor.inject from the "contentType" and "showButton" extras. Reading
     * contentType before injection throws, because it is lateinit.
     */
    lateinit var contentType: String
    @JvmField
    var showButton: Boolean = false


    /**
     * The list is fixed at two entries, in this order, with Australia first.
     */
    val items = arrayListOf(
        PolicyListAdapter.PolicyBean(1, "Australia", "aaa"),
        PolicyListAdapter.PolicyBean(0, "Other", "aaa")
    )

    override fun bindLayout() = R.layout.activity_policy_list


    override fun initWidgets() {
        // Injection must come before the log calls and the adapter, because both read contentType.
        DrameLor.inject(this)
        setTitleBarText("Location")

        Log.e("jdoe", "contentType is $contentType")
        Log.e("jdoe", "showButton is $showButton")

        rv_policy.layoutManager = LinearLayoutManager(this)
        rv_policy.adapter = PolicyListAdapter(items, contentType, showButton, this)

    }

    override fun onWidgetsClick(v: View) {
    }

    override fun setListeners() {
    }

}
