package com.zalmevik.baseutils.view.tablayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.zalmevik.base.R

/**
 * A scrolling row of text tabs tied to a ViewPager: one tab per page, titled by the adapter's page
 * titles, with a line under the selected tab. The row always runs left to right; the callers
 * reverse their pages themselves in right-to-left languages.
 */
class TabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs) {

    interface OnTabSelectedListener {
        fun onTabSelected(tab: Tab)
        fun onTabUnselected(tab: Tab)
        fun onTabReselected(tab: Tab)
    }

    /**
     * A tab and its view. The share screen reads the view through reflection by the field name
     * mView, and sets its click listener; selecting happens in the view's performClick.
     */
    class Tab(val position: Int, @Suppress("unused") private val mView: TextView)

    private val strip = LinearLayout(context)
    private val tabs = arrayListOf<Tab>()
    private val listeners = arrayListOf<OnTabSelectedListener>()
    private var pager: ViewPager? = null
    private var selected = -1
    private var indicator = 0f
    private val paint = Paint().apply { color = context.getColor(R.color.blue_default) }
    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            setScrollPosition(position, positionOffset, false)
        }

        override fun onPageSelected(position: Int) = select(position)
    }

    init {
        layoutDirection = LAYOUT_DIRECTION_LTR
        isHorizontalScrollBarEnabled = false
        addView(strip, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    val tabCount: Int
        get() = tabs.size

    fun getTabAt(index: Int): Tab? = tabs.getOrNull(index)

    fun addOnTabSelectedListener(listener: OnTabSelectedListener) {
        listeners.add(listener)
    }

    /**
     * Rebuilds the tabs from the pager's adapter and selects the pager's current page. Called
     * again after the adapter changes.
     */
    fun setupWithViewPager(viewPager: ViewPager) {
        if (pager !== viewPager) viewPager.addOnPageChangeListener(pageListener)
        pager = viewPager
        strip.removeAllViews()
        tabs.clear()
        selected = -1
        val adapter = viewPager.adapter ?: return
        for (i in 0 until adapter.count) {
            val view = object : TextView(context) {
                override fun performClick(): Boolean {
                    val handled = super.performClick()
                    if (i == selected) listeners.forEach { it.onTabReselected(tabs[i]) } else viewPager.currentItem = i
                    return handled
                }
            }
            view.text = adapter.getPageTitle(i)
            view.textSize = 15f
            view.gravity = Gravity.CENTER
            val padding = (12 * resources.displayMetrics.density).toInt()
            view.setPadding(padding, padding, padding, padding)
            view.isClickable = true
            view.setTextColor(context.getColor(R.color.grey))
            strip.addView(view, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
            tabs.add(Tab(i, view))
        }
        if (tabs.isNotEmpty()) select(viewPager.currentItem)
    }

    /**
     * Puts the line under position plus positionOffset (a page part-way scrolled) and scrolls the
     * row to it; updateSelectedText also colours that tab's text as selected.
     */
    fun setScrollPosition(position: Int, positionOffset: Float, updateSelectedText: Boolean) {
        indicator = position + positionOffset
        if (updateSelectedText) colourTabs(Math.round(indicator))
        strip.getChildAt(position)?.let { scrollTo(it.left - (width - it.width) / 2, 0) }
        invalidate()
    }

    private fun select(position: Int) {
        tabs.getOrNull(selected)?.let { tab -> listeners.forEach { it.onTabUnselected(tab) } }
        selected = position
        setScrollPosition(position, 0f, true)
        listeners.forEach { it.onTabSelected(tabs[position]) }
    }

    private fun colourTabs(position: Int) {
        for (i in 0 until strip.childCount) {
            (strip.getChildAt(i) as TextView).setTextColor(
                context.getColor(if (i == position) R.color.blue_default else R.color.grey)
            )
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val tab = strip.getChildAt(indicator.toInt()) ?: return
        val next = strip.getChildAt(indicator.toInt() + 1) ?: tab
        val part = indicator - indicator.toInt()
        val left = tab.left + (next.left - tab.left) * part
        val right = tab.right + (next.right - tab.right) * part
        canvas.drawRect(left, height - 2 * resources.displayMetrics.density, right, height.toFloat(), paint)
    }
}
