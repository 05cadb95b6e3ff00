package com.zalmevik.scene.entity

/** One of the scene icons to pick from: its place in the grid and its drawable. */
class IconEntity(val index: Int, val imgRes: Int, var isSelect: Boolean = false)
