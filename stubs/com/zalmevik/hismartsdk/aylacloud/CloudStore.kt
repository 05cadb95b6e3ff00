// Stands in for the maker's cloud back end: the state the local stand-in keeps for this install, and how it answers.
package com.zalmevik.hismartsdk.aylacloud

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import com.zalmevik.hismartsdk.service.Callback
import com.zalmevik.hismartsdk.service.FailureBean
import com.zalmevik.hismartsdk.service.home.bean.RoomBean
import com.zalmevik.hismartsdk.service.message.bean.MsgBean
import java.io.File
import kotlin.random.Random

/** An account, keyed by its email in lower case. */
class Account(
    val email: String = "",
    var password: String = "",
    var nickName: String = "",
    var userPicUrl: String = "",
    var confirmed: Boolean = false,
    var activationCode: String = "",
    var resetCode: String = "",
    val homeId: String = ""
)

/** An account's home. Its room "1" is the default room, made with the home. */
class Home(
    val homeId: String = "",
    val owner: String = "",
    val rooms: MutableList<RoomBean> = mutableListOf(),
    var nextRoomId: Int = 2
)

/** What the cloud "mailed": an activation or password-reset code. */
class Mail(val to: String = "", val subject: String = "", val code: String = "", val sentAt: Long = 0)

/** What the cloud sent through the push service for a message: the data message's "message" and "sound". */
class Push(val to: String = "", val message: String = "", val sound: String = "")

/**
 * Everything the stand-in keeps, saved as one JSON file. Every field has a default, so a file written before a field
 * was added still loads.
 */
class CloudState(
    val accounts: MutableMap<String, Account> = mutableMapOf(),
    val homes: MutableMap<String, Home> = mutableMapOf(),
    val mails: MutableList<Mail> = mutableListOf(),
    val devices: MutableList<Device> = mutableListOf(),
    val shares: MutableList<Share> = mutableListOf(),
    /** Every account's messages, oldest first (CloudMessages). */
    val messages: MutableList<MsgBean> = mutableListOf(),
    val scenes: MutableList<StoredScene> = mutableListOf(),
    /** The pushes sent, oldest first; the push service itself is not rebuilt: a person or a test hands them on. */
    val pushes: MutableList<Push> = mutableListOf(),
    /** Email of the signed-in account, "" when none; the services act for it. */
    var session: String = "",
    /** The password the session signed in with; deleteAccount refuses once the account's password differs. */
    var sessionPassword: String = "",
    var nextId: Long = 1
) {
    fun newId(): String = (nextId++).toString()

    fun signedIn(): Account = accounts[session] ?: fail(FailureBean.UNKNOWN_ERROR)

    fun home(): Home = homes[signedIn().homeId] ?: fail(FailureBean.UNKNOWN_ERROR)

    /** "Mails" a new 6-digit code to [to]: kept in [mails] and logged. Returns the code. */
    fun mail(to: String, subject: String): String {
        val code = Random.nextInt(100000, 1000000).toString()
        mails.add(Mail(to, subject, code, System.currentTimeMillis()))
        Log.i(CloudStore.TAG, "Mail to $to: $subject. Code: $code")
        return code
    }
}

object CloudStore {
    const val TAG = "hismartsdk"

    private var file: File? = null

    var state = CloudState()
        private set

    /** Loads this install's state from the app's private files (a fresh state if there is none). */
    fun open(app: Application) = synchronized(this) {
        val f = File(File(app.filesDir, "hismartsdk"), "cloud.json")
        file = f
        state = if (f.exists()) Gson().fromJson(f.readText(), CloudState::class.java) else CloudState()
    }

    fun save() = synchronized(this) {
        val f = file ?: return
        f.parentFile?.mkdirs()
        f.writeText(Gson().toJson(state))
    }

    /** The last mail sent to [email]: where a person running the app or a test reads the code. */
    fun lastMailTo(email: String): Mail? = synchronized(this) {
        state.mails.lastOrNull { it.to.equals(email, ignoreCase = true) }
    }
}

internal class CloudFailure(val failure: FailureBean) : RuntimeException(failure.message)

/** Ends the work of an [answer] with [failure]. */
internal fun fail(failure: FailureBean): Nothing = throw CloudFailure(failure)

/**
 * Runs [work] on the state at once (saving it when it succeeds) and answers [cb] on the main thread, as a network
 * SDK would: success with what [work] returned, or failure with what it passed to [fail].
 */
internal fun <T> answer(cb: Callback<T>.() -> Unit, work: CloudState.() -> T) {
    val callback = Callback<T>().apply(cb)
    val handler = Handler(Looper.getMainLooper())
    try {
        val value = synchronized(CloudStore) { CloudStore.state.work().also { CloudStore.save() } }
        handler.post { callback.answerSuccess(value) }
    } catch (e: CloudFailure) {
        handler.post { callback.answerFailure(e.failure) }
    }
}
