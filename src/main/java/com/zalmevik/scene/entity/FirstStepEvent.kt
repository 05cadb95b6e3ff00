package com.zalmevik.scene.entity

/**
 * Posted when the scene's condition is chosen: [condition] is shown as the condition's title, [repeat] and [time]
 * below it (a device trigger passes its condition text as [repeat]).
 */
class FirstStepEvent(val condition: String, val repeat: String = "", val time: String = "")
