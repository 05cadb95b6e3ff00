package com.zalmevik.baseutils.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.zalmevik.baseutils.util.isRtl

/**
 * An ImageView whose picture (an arrow, a tick) is mirrored in right-to-left languages.
 */
class RtlImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs) {
    init {
        if (isRtl()) scaleX = -1f
    }
}
