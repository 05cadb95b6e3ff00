// Stands in for the maker's cloud SDK push listener: set up with `subscribePushMsg { onStatusWarnMessageReceived { } }`.
package com.zalmevik.hismartsdk.service

class OnMessageReceivedListener {

    private var statusWarnReceived: () -> Unit = {}

    fun onStatusWarnMessageReceived(block: () -> Unit) {
        statusWarnReceived = block
    }

    internal fun tellStatusWarn() = statusWarnReceived()
}
