package com.zalmevik.scene.entity

/** An action a device property offers: its option name, the command word for it, and the property it is sent to. */
class ActionEntity(val name: String, val isSelect: Boolean, val editValue: Int, val cmdId: String)
