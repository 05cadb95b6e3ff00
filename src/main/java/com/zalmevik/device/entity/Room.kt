/*
 * Wraps a RoomBean with a mutable selection flag; roomBean must be assigned before it is read.
 */
package com.zalmevik.device.entity

import com.zalmevik.hismartsdk.service.home.bean.RoomBean

class Room {
    var isSelect = false
    lateinit var roomBean: RoomBean
}
