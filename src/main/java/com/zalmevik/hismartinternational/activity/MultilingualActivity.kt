/*
 * Lets the user choose the app language from a list and save it. The list rows come from
 * MultilingualAdapter; tapping the save icon in the title bar stores the first selected row's
 * languageType, applies it through MultiLanguageUtil, and restarts the app at App_MainActivity in
 * a fresh task.
 */
package com.zalmevik.hismartinternational.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.Nil
import com.zalmevik.baseutils.util.MultiLanguageUtil
import com.zalmevik.baseutils.util.languageType
import com.zalmevik.hismartinternational.R
import com.zalmevik.hismartinternational.adapter.MultilingualAdapter
import kotlinx.android.synthetic.main.activity_multilingual.*
import pers.victor.dramelor.SmartPath

class MultilingualActivity : BaseActivity<Nil>() {

    private lateinit var adapter: MultilingualAdapter

    override fun initWidgets() {
        setTitleBarText(R.string.language_selection)
        setTitleBarRight(R.drawable.ic_save)
        // Sets the lateinit adapter that the save handler reads; the handler can only run after
        // this.
        initView()

        setTitleBarRightClick {
            val mData = adapter.getData()
            // Stops at the first selected row; if no row is selected, languageType stays as it was
            // but the restart still happens.
            for (i in mData.indices)
                if (mData[i].isSelected) {
                    languageType = mData[i].languageType
                    MultiLanguageUtil.setConfiguration()
                    break
                }

            // Used together, CLEAR_TASK and NEW_TASK drop the existing back stack, so screens
            // rebuilt after the restart use the new language.
            SmartPath.from(this).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).toPath("App_MainActivity").go()
        }
    }

    private fun initView() {
        rv_multilingual.layoutManager = LinearLayoutManager(this)
        adapter = MultilingualAdapter()
        rv_multilingual.adapter = adapter
    }

    override fun bindLayout(): Int {
        return R.layout.activity_multilingual
    }

    override fun setListeners() {
    }

    override fun onWidgetsClick(v: View) {
    }
}
