package com.zalmevik.baseutils.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView that shows the view given to setEmptyView while its adapter has no items, and
 * hides it otherwise (also while there is no adapter).
 */
class RecyclerViewWithEmpty @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {
    private var emptyView: View? = null
    private val observer = object : AdapterDataObserver() {
        override fun onChanged() = checkEmpty()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = checkEmpty()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = checkEmpty()
    }

    fun setEmptyView(view: View) {
        emptyView = view
        checkEmpty()
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        this.adapter?.unregisterAdapterDataObserver(observer)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(observer)
        checkEmpty()
    }

    private fun checkEmpty() {
        emptyView?.visibility = if (adapter?.itemCount == 0) View.VISIBLE else View.GONE
    }
}
