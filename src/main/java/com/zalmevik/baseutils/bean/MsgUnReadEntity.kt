package com.zalmevik.baseutils.bean

/**
 * Equality and hashCode compare num only, and num is mutable.
 */
data class MsgUnReadEntity(var  num: Int)
