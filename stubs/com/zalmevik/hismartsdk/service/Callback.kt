// Stands in for the maker's cloud SDK callback: `svc.call(args) { success { } failure { } }`, answered on the main thread.
package com.zalmevik.hismartsdk.service

class Callback<T> {

    private var successBlock: ((T) -> Unit)? = null
    private var failureBlock: ((FailureBean) -> Unit)? = null

    fun success(block: (T) -> Unit) {
        successBlock = block
    }

    fun failure(block: (FailureBean) -> Unit) {
        failureBlock = block
    }

    /** For the call sites written as `{ it.success { } }`. */
    val it: Callback<T> get() = this

    internal fun answerSuccess(value: T) {
        successBlock?.invoke(value)
    }

    internal fun answerFailure(failure: FailureBean) {
        failureBlock?.invoke(failure)
    }
}
