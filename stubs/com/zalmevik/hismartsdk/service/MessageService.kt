// Stands in for the maker's cloud message service: the signed-in account's messages the local stand-in keeps
// (aylacloud.CloudStore), which its devices' warnings create (aylacloud.CloudMessages).
package com.zalmevik.hismartsdk.service

import android.os.Handler
import android.os.Looper
import com.zalmevik.hismartsdk.aylacloud.answer
import com.zalmevik.hismartsdk.aylacloud.fail
import com.zalmevik.hismartsdk.service.message.bean.MsgBean

object MessageService {

    private val pushListeners = mutableListOf<OnMessageReceivedListener>()

    /** Page [pageNo] (from 0) of [pageSize] of the account's messages, newest first. Status warnings are the only type. */
    fun getMsgListByPageNo(pageNo: Int, pageSize: Int, type: String, cb: Callback<List<MsgBean>?>.() -> Unit) =
        answer(cb) {
            val me = signedIn().email
            messages.filter { it.msgOwnerId == me }.asReversed().drop(pageNo * pageSize).take(pageSize).map { it.copy() }
        }

    fun deleteMessages(msgIds: List<String>, cb: Callback<Unit>.() -> Unit) = answer(cb) {
        val me = signedIn().email
        messages.removeAll { it.msgOwnerId == me && it.msgId in msgIds }
    }

    fun markMessageAlreadyRead(msgId: String, cb: Callback<Unit>.() -> Unit) = answer(cb) {
        val me = signedIn().email
        val msg = messages.find { it.msgOwnerId == me && it.msgId == msgId } ?: fail(FailureBean.UNKNOWN_ERROR)
        msg.readStatus = "2"
    }

    fun subscribePushMsg(init: OnMessageReceivedListener.() -> Unit): OnMessageReceivedListener =
        OnMessageReceivedListener().apply(init).also { pushListeners.add(it) }

    fun unsubscribePushMsg(listener: OnMessageReceivedListener) {
        pushListeners.remove(listener)
    }

    /** A new start of the app (hismartsdk.init) has no listeners yet. */
    internal fun forgetListeners() = pushListeners.clear()

    /** Tells the subscribers, on the main thread, that a status warning arrived. */
    internal fun tellStatusWarn() {
        Handler(Looper.getMainLooper()).post { pushListeners.toList().forEach { it.tellStatusWarn() } }
    }
}
