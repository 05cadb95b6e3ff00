package com.zalmevik.scene.entity

/** Posted when an action is chosen: the device's name and the action's "property.action;" text. */
class SecondStepEvent(val device: String, val content: String)
