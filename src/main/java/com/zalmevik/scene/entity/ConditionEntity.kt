package com.zalmevik.scene.entity

/** A property row of an action's device: its title, its control config name, and the action chosen ("" none). */
class ConditionEntity(val conditionName: String, val propertyName: String, var actionName: String = "")
