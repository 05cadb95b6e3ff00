package com.zalmevik.baseutils.view

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalmevik.base.R

/**
 * The screens' title bar, drawn by BaseActivity and BaseFragment: a back arrow (or left text), the
 * title, and a right text or icon. left and right are the click areas around their text and icon.
 * It is white with a 2 dp shadow.
 */
class TitleBar(context: Context) : FrameLayout(context) {
    init {
        LayoutInflater.from(context).inflate(R.layout.base_title_bar, this, true)
        setBackgroundColor(Color.WHITE)
        elevation = 2 * resources.displayMetrics.density
    }

    val left: View = findViewById(R.id.base_title_left)
    val leftIcon: ImageView = findViewById(R.id.base_title_left_icon)
    val leftText: TextView = findViewById(R.id.base_title_left_text)
    val title: TextView = findViewById(R.id.base_title_text)
    val right: View = findViewById(R.id.base_title_right)
    val rightText: TextView = findViewById(R.id.base_title_right_text)
    val rightIcon: ImageView = findViewById(R.id.base_title_right_icon)

    /**
     * Sets the shadow under the bar, in pixels; 0 removes it.
     */
    fun useElevation(elevation: Float) {
        this.elevation = elevation
    }

    /**
     * A vertical layout of this bar above content, which takes the rest of the height.
     */
    fun above(content: View): View = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        addView(this@TitleBar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        addView(content, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
    }
}
