package com.zalmevik.baseutils.util

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zhihu.matisse.engine.ImageEngine

/**
 * Shows res (a drawable id, a path, a Uri or a URL) in this view through Glide; isCircle crops it
 * round, and error is shown when it cannot be loaded.
 */
fun ImageView.load(res: Any, isCircle: Boolean = false, error: Int = 0) {
    var options = RequestOptions().error(error)
    if (isCircle) options = options.circleCrop()
    Glide.with(this).load(res).apply(options).into(this)
}

/**
 * The image engine the avatar picker is given.
 */
class GlideEngine : ImageEngine
