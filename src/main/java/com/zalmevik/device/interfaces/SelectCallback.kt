/*
 * Callback that receives the SSID text chosen from a dropdown list.
 */
package com.zalmevik.device.interfaces

interface SelectCallback {
    fun callback(ssid: String)
}
