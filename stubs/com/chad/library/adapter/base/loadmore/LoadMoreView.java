// Stands in for the load-more row description of the RecyclerView adapter library (BRVAH 2.x):
// the app's CustomLoadMoreView names the layout shown at the end of the list while a page loads.
package com.chad.library.adapter.base.loadmore;

import androidx.annotation.LayoutRes;

public abstract class LoadMoreView {

    @LayoutRes
    public abstract int getLayoutId();
}
