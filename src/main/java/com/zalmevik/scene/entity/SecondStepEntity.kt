package com.zalmevik.scene.entity

/** A row of AddActionActivity's action list; equal rows are the same row. */
data class SecondStepEntity(val type: Int, val device: String, val action: String)
