/*
 * Lists repeat choices as rows of text separated by divider views.
 */
package com.zalmevik.scene.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalmevik.scene.R
import com.zalmevik.scene.entity.RepeatEntity
import kotlinx.android.synthetic.main.repeat_item.view.*
import pers.victor.ext.no
import pers.victor.ext.yes

class RepeatAdapter(data: MutableList<RepeatEntity>) : BaseQuickAdapter<RepeatEntity, BaseViewHolder>(R.layout.repeat_item, data) {
    override fun convert(helper: BaseViewHolder, item: RepeatEntity) {
        with(helper.itemView) {
          tv_repeat_definite_time.text=item.item
          // Only the row at the last data index hides its divider, so with 7 items position 6
          // hides it and positions 0 to 5 show it.
          v_repeat_definite_time.visibility=(helper.adapterPosition==(data.size-1)).yes { View.GONE }.no { View.VISIBLE }
        }
    }
}
