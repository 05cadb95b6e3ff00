package com.zalmevik.baseutils.view

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.widget.EditText

/**
 * An EditText that drops emoji and other symbol characters from what is typed or pasted. Filters
 * added later (setMaxLength) are kept beside this one.
 */
class NoEmojiEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    EditText(context, attrs) {
    init {
        filters = filters + InputFilter { source, start, end, _, _, _ ->
            val kept = StringBuilder()
            source.subSequence(start, end).codePoints().forEach {
                if (!isEmoji(it)) kept.appendCodePoint(it)
            }
            if (kept.length == end - start) null else kept
        }
    }

    private fun isEmoji(codePoint: Int): Boolean {
        val type = Character.getType(codePoint)
        return type == Character.OTHER_SYMBOL.toInt() || type == Character.SURROGATE.toInt() ||
            codePoint == 0xFE0F || codePoint == 0x200D
    }
}
