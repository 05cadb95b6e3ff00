package com.zalmevik.scene.entity

/** A repeat choice of RepeatActivity; [isSelect] marks the one picked. */
class RepeatEntity(val item: String, isSelect: Boolean) {
    var isSelect = isSelect
        private set

    fun setSelect(select: Boolean) {
        isSelect = select
    }
}
