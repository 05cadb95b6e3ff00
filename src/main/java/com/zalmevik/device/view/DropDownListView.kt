/*
 * Drop-down selector view: a LinearLayout whose inflated header shows the current text, and a
 * click on it opens or closes a PopupWindow holding a ListView of strings. The popup is built
 * lazily on the first click; its adapter shares the view's dataList and registers itself as
 * dropRef, so later setItemsData calls refresh the visible list. Picking a row writes its text
 * into the header, reports it through the SelectCallback and closes the popup. The header's arrow
 * icon and background shape switch between open and closed states together.
 */
package com.zalmevik.device.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.zalmevik.device.R
import com.zalmevik.device.interfaces.SelectCallback
import pers.victor.ext.findDrawable

class DropDownListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    /**
     * Inflated with no parent because it becomes the PopupWindow's content rather than a child of
     * this layout.
     */
    private lateinit var contentView: View
    private var popupWindow: PopupWindow? = null
    private lateinit var selectCallback: SelectCallback
    private lateinit var editText: TextView
    private lateinit var markerIv: ImageView
    private lateinit var compoundLayout: RelativeLayout
    /**
     * Mutated in place and never reassigned, because the popup adapter holds this same list as
     * mData and must see every update.
     */
    private val dataList: MutableList<String> = mutableListOf()
    /**
     * Placeholder so setItemsData can call refreshList before any popup exists; createPopWindow
     * replaces it with the real adapter.
     */
    private var dropRef: DropRefresh = DropDownListAdapter()


    init {
        initView()
    }

    fun setDropRefresh(dropRefresh: DropRefresh) {
        dropRef = dropRefresh
    }

    private fun initView() {
        val inflater: LayoutInflater = LayoutInflater.from(context)

        //main view
        contentView = inflater.inflate(R.layout.dropdownlist_popupwindow, null, false)
        val myView: View = inflater.inflate(R.layout.dropdownlist_view, this, true)

        //compound
        editText = myView.findViewById(R.id.wifi_name_tv)
        markerIv = myView.findViewById(R.id.marker_iv)
        compoundLayout = myView.findViewById(R.id.compound)
        // Each click toggles the popup; the arrow and header shape change with it so they match
        // the popup's state.
        this.setOnClickListener {
            if (popupWindow == null) {
                createPopWindow()
            }
            // Safe to dereference here because the branch above has just created the window if it
            // was missing.
            if (popupWindow!!.isShowing) {
                closePopWindow()
            } else {
                markerIv.setImageDrawable(findDrawable(R.drawable.up))
                popupWindow!!.showAsDropDown(this)
                val layout = myView.findViewById<RelativeLayout>(R.id.compound)
                layout.background = findDrawable(R.drawable.dropdown_top_shape)
            }
        }
    }

    private fun createPopWindow() {
        popupWindow =
            PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow!!.setBackgroundDrawable(findDrawable(R.color.transparent))
        popupWindow!!.isOutsideTouchable = false
        val listView = contentView.findViewById<ListView>(R.id.list_view_rv)
        // Passing dataList itself (not a copy) keeps the adapter's count in step with
        // setItemsData; the constructor also makes this adapter the dropRef.
        listView.adapter = DropDownListAdapter(mContext = context, mData = dataList, dropDownListView = this)
    }

    private fun closePopWindow() {
        markerIv.setImageDrawable(findDrawable(R.drawable.down))
        compoundLayout.background = findDrawable(R.drawable.dropdown_shape)
        popupWindow!!.dismiss()
    }

    /**
     * 这段文字用于设置 listView 需要显示的数据，同时也设置点击事件
     *
     * @param list
     * @param callback
     */
    fun setItemsData(list: List<String>, callback: SelectCallback) {
       this.selectCallback = callback
        // An empty list keeps the previous items, shows the no-wifi text and disables the view
        // until a list with items comes.
        if (list.isEmpty()) {
            editText.text = context.getString(R.string.no_wifi)
            isEnabled = false
        } else {
            // A non-empty list re-enables the view after an earlier empty one disabled it, and the
            // first item becomes the shown value.
            isEnabled = true
            dataList.clear()
            dataList.addAll(list)
            editText.text = dataList[0]
        }
        dropRef.refreshList()
    }

    // to get the text which the editText contains
    fun getText(): String {
        // Returns whatever the header shows, which is the no-wifi string after an empty list.
        return editText.text.toString()
    }

    /*------------------- adapter ------------------- */
    // ListView adapter
    inner class DropDownListAdapter : BaseAdapter, DropRefresh {
        private lateinit var mContext: Context
        private lateinit var mData: List<String>

        constructor(mContext: Context, mData: List<String>, dropDownListView: DropDownListView) {
            this.mContext = mContext
            this.mData = mData
            // Registering here is what lets setItemsData notify the adapter actually attached to
            // the ListView.
            dropDownListView.setDropRefresh(this)
        }

        /**
         * Used only for the initial dropRef placeholder; it has no data.
         */
        constructor() {}

        override fun refreshList() {
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return mData.size
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = ListItemView()
            val convertView = if (convertView == null) {
                val inflater: LayoutInflater = LayoutInflater.from(mContext)
                val item_view: View = inflater.inflate(R.layout.dropdown_list_item, null)
                view.tv = item_view.findViewById(R.id.item_wifi_name_tv)
                view.layout = item_view.findViewById(R.id.layout_container)
                item_view.tag = view
                item_view
            } else {
                // Recycled rows carry their holder in the tag, so the lookups run only when a row
                // is first inflated.
                view = convertView.tag as ListItemView
                convertView
            }
            view.tv.text = mData[position]
            // The last row gets the bottom shape: with 3 items, position 2 uses
            // dropdown_item_bottom_shape and positions 0 and 1 the corner shape.
            view.layout!!.background =
                if (position == mData.size - 1) findDrawable(R.drawable.dropdown_item_bottom_shape) else findDrawable(R.drawable.dropdown_item_corner_shape)
            // Captured at bind time so a recycled row's new listener reports its current item, not
            // the one it showed before.
            val item=mData[position]
            view.layout!!.setOnClickListener {
                editText.text = item
                // Rows only exist after setItemsData filled dataList, and that call sets
                // selectCallback first.
                selectCallback.callback(item)
                closePopWindow()
            }
            return convertView
        }
    }

    /**
     * Holder cached in each row's tag to avoid repeated findViewById calls.
     */
    private class ListItemView {
        internal lateinit var tv: TextView
        internal var layout: LinearLayout? = null
    }

    /**
     * Lets the outer view trigger a list refresh without holding the adapter type directly.
     */
    interface DropRefresh {
        fun refreshList()
    }
}
