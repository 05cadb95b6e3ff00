/*
 * Shows four repeat choices, marks the one matching repeatValue, and returns the user's pick. A
 * tap marks the row and derives the cycle code and day list in getData. It then sends result code
 * 1 with the label and both codes and finishes, so each screen handles a single pick.
 */
package com.zalmevik.scene.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.scene.R
import com.zalmevik.scene.adapter.RepeatAdapter
import com.zalmevik.scene.entity.RepeatEntity
import kotlinx.android.synthetic.main.activity_repeat.*
import pers.victor.ext.no
import pers.victor.ext.yes
import dramelor.module.appscene.DrameLor

/**
 * 重复activity
 */
class RepeatActivity:BaseActivity<BasePresenter>() {
    /**
     * Compared by exact string equality with the localized labels, so a value that matches none
     * leaves every row unselected.
     */
    lateinit var repeatValue: String

    /**
     * Both stay empty until getData runs, and perform once never sets executionDate, so it is
     * returned as an empty string.
     */
    private var executionCycle = ""
    private var executionDate = ""
    val repeat: ArrayList<String> by lazy {
        arrayListOf(getString(R.string.perform_once),
                getString(R.string.all_day),
                getString(R.string.working_day),
                getString(R.string.weekend))
    }
    private val list = mutableListOf<RepeatEntity>()
    override fun initWidgets() {
        DrameLor.inject(this)
        setTitleBarText(R.string.repeat)

        repeat.forEach {
            val selected = yes(it == repeatValue) { true } no { false }
            list.add(RepeatEntity(it, selected))
        }
        rv_repeat.layoutManager = LinearLayoutManager(this)
        val repeatAdapter = RepeatAdapter(list)


        repeatAdapter.setOnItemClickListener { adapter, _, position ->
            list[position].setSelect(true)
            adapter.notifyDataSetChanged()
            this.intent.apply {
                // Must run before the putExtra calls so the codes sent match the tapped row.
                getData(position)
                this.putExtra("repeat", list[position].item)
                this.putExtra("executionCycle", executionCycle)
                this.putExtra("executionDate", executionDate)
                setResult(1, this)
                finish()
            }

        }
        rv_repeat.adapter = repeatAdapter

    }

    /**
     * Positions follow the order of repeat. Position 0 gives cycle "2", and the others give cycle
     * "3" with day numbers, for example working days "2,3,4,5,6".
     */
    private fun getData(position: Int) {
        when (position) {
            0 -> { //执行一次
                executionCycle = "2"
            }
            1 -> { //全天
                executionCycle = "3"
                executionDate = "1,2,3,4,5,6,7"
            }
            2 -> { //工作日
                executionCycle = "3"
                executionDate = "2,3,4,5,6"
            }
            3 -> {//周末
                executionCycle = "3"
                executionDate = "1,7"
            }
        }
    }

    override fun bindLayout(): Int = R.layout.activity_repeat

    override fun setListeners() {

    }

    override fun onWidgetsClick(v: View) {

    }
}
