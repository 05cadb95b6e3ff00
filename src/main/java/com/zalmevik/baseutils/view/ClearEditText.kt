package com.zalmevik.baseutils.view

import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.EditText

/**
 * An EditText with a clear mark at its end, shown while it has focus and text; tapping the mark
 * empties the field.
 */
class ClearEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    EditText(context, attrs) {
    private val clear = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel)!!.apply {
        val size = (20 * resources.displayMetrics.density).toInt()
        setBounds(0, 0, size, size)
    }

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = showClear()
        })
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        showClear()
    }

    private fun showClear() {
        val d = compoundDrawablesRelative
        setCompoundDrawablesRelative(d[0], d[1], if (hasFocus() && text.isNotEmpty()) clear else null, d[3])
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && compoundDrawablesRelative[2] != null) {
            val onMark = if (layoutDirection == LAYOUT_DIRECTION_RTL) event.x < totalPaddingLeft
            else event.x > width - totalPaddingRight
            if (onMark) setText("")
        }
        return super.onTouchEvent(event)
    }
}
