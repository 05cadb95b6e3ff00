/*
 * No-argument function object that returns 1f on every call.
 */
package com.zalmevik.device.activity

internal object SetDeleteBtnEnableProvider: () -> Float {
    override fun invoke() = 1f
}
