/*
 * Shows a grid of scene icons, outlining selected ones with a blue border and the rest with a grey
 * one. Every cell is made square by getItemView. Selection lives only in each IconEntity's
 * isSelect flag, which selectedStatus and selectedPosition read.
 */
package com.zalmevik.scene.adapter

import android.view.View
import android.view.ViewGroup
import cn.qqtheme.framework.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalmevik.scene.R
import com.zalmevik.scene.entity.IconEntity
import kotlinx.android.synthetic.main.select_icon_item.view.*
import pers.victor.ext.dp2px
import pers.victor.ext.no
import pers.victor.ext.yes

class SelectIconAdapter(data: MutableList<IconEntity>) :
    BaseQuickAdapter<IconEntity, BaseViewHolder>(R.layout.select_icon_item, data){

    override fun convert(helper: BaseViewHolder, item: IconEntity) {
        helper.itemView.apply {
            iv_select_icon_item.setImageResource(item.imgRes)
            ll_select_icon_item.setBackgroundResource(
                yes(item.isSelect) {
                    R.drawable.bg_blue_default_corner_line
                } no {
                    R.drawable.bg_grey_edit_corner_trans
                }
            )
        }
    }

    // Square items: three columns with 15dp gaps
    override fun getItemView(layoutResId: Int, parent: ViewGroup?): View {
        val view = mLayoutInflater.inflate(R.layout.select_icon_item, parent, false)
        // Four gaps (two edges and two between columns) are taken from the width. On a 1080 px
        // screen where dp2px(15) is 45, that gives (1080 - 180) / 3 = 300 px per side.
        val width = (ScreenUtils.widthPixels(mContext) - dp2px(15) * 4) / 3
        val layoutParams = view.layoutParams
        layoutParams.height = width
        layoutParams.width = width
        view.layoutParams = layoutParams
        return view
    }

    /**
     * Returns false for an empty list. For selectedPosition, 0 means either that the first icon is
     * selected or that none is.
     */
    fun selectedStatus() = data.any {
        it.isSelect
    }

    // Index of the last selected icon, 0 if none is selected
    val selectedPosition get() = data.foldIndexed(0) { index, acc, t ->
        if (t.isSelect) index else acc
    }
}
