/*
 * Shows a paged guide with one indicator dot per page. initWidgets first builds a dot for each
 * entry in guides, then attaches a GuideVpAdapter made from the same list, then adds a page
 * listener that highlights the current page's dot, and finally paints the window background white.
 * Because guides drives both the page count and the dot count, adding or removing an entry keeps
 * pages and dots in step. The screen has no title bar.
 */
package com.zalmevik.hismartinternational.activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.hismartinternational.R
import com.zalmevik.hismartinternational.adapter.GuideVpAdapter
import kotlinx.android.synthetic.main.activity_guide.*
import pers.victor.ext.dp

class GuideActivity : BaseActivity<BasePresenter>(){

    /**
     * Holds only the most recently created dot; dotsList keeps every dot in page order.
     */
    private lateinit var dots: TextView
    private var dotsList = arrayListOf<TextView>()

    /**
     * Two entries give two pages and two dots.
     */
    val guides = arrayListOf(0,1)

    override fun initWidgets() {
        addDots()
        val adapter = GuideVpAdapter(supportFragmentManager, guides)
        vp_guide.adapter = adapter
        moveDots()
        window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }

    private fun addDots() {
        // Each dot is a 10dp square with 8dp of space on its left and right.
        val layoutParams = LinearLayout.LayoutParams(10.dp, 10.dp)
        layoutParams.setMargins(8.dp, 0.dp, 8.dp, 0)
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        for (i in guides.indices) {
            dots = TextView(this)
            dots.setBackgroundResource(R.drawable.bg_white_dots_shape)
            in_ll_guide.addView(dots, layoutParams)
            dotsList.add(dots)
        }
    }

    private fun moveDots() {
        vp_guide.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // position is the leftmost visible page, so while dragging from page 0 toward page 1
            // dot 0 stays highlighted until page 1 settles.
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Every pass resets the other dots, so exactly one dot is highlighted for any
                // position inside dotsList.
                for (i in dotsList.indices) {
                    if (i == position) {
                        dotsList[position].setBackgroundResource(R.drawable.bg_white_default_dots_shape)
                    } else {
                        dotsList[i].setBackgroundResource(R.drawable.bg_white_dots_shape)
                    }
                }
            }

            // Same highlighting as onPageScrolled, applied once the pager settles on a page.
            override fun onPageSelected(position: Int) {
                for (i in dotsList.indices) {
                    if (i == position) {
                        dotsList[position].setBackgroundResource(R.drawable.bg_white_default_dots_shape)
                    } else {
                        dotsList[i].setBackgroundResource(R.drawable.bg_white_dots_shape)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
    }

    override fun bindLayout(): Int {
        return R.layout.activity_guide
    }

    override fun useTitleBar(): Boolean {
        return false
    }

    override fun setListeners() {
    }

    override fun invasionStatusBar(): Boolean {
        return true
    }
    override fun onWidgetsClick(v: View) {
    }
}
