package com.zalmevik.baseutils.view

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.zalmevik.base.R

/**
 * The row shown at the end of a paged list while the next page loads: a spinner and a text.
 */
class CustomLoadMoreView : LoadMoreView() {
    override fun getLayoutId(): Int = R.layout.base_load_more
}
