package com.zalmevik.baseutils.view

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox

/**
 * A CheckBox laid out by the language's direction: its box stands at the start of the line.
 */
class RtlCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CheckBox(context, attrs) {
    init {
        layoutDirection = LAYOUT_DIRECTION_LOCALE
    }
}
