/*
 * Plain holder for one Wi-Fi network's SSID and its selection state.
 */
package com.lorverex.device.bean

class WifiBean(var isSelected :Boolean ,val ssid : String = "")
