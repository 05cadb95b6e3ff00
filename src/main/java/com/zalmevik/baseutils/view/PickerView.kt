package com.zalmevik.baseutils.view

import android.content.Context
import android.util.AttributeSet

/**
 * A wheel of strings chosen by value: setSelected shows an item without reporting it, and the
 * item a drag settles on goes to the select listener.
 */
class PickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WheelView(context, attrs) {
    private var onSelect: (String) -> Unit = {}

    fun setData(data: List<String>) = setItems(data)

    fun setSelected(item: String) {
        selectedIndex = maxOf(items.indexOf(item), 0)
        invalidate()
    }

    fun setOnSelectListener(listener: (String) -> Unit) {
        onSelect = listener
    }

    override fun onSelected(index: Int) = onSelect(items[index])
}
