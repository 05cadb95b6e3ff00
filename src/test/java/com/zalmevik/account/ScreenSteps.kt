package com.zalmevik.account

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zalmevik.hismartsdk.accountService
import com.zalmevik.hismartsdk.aylacloud.CloudStore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import pers.victor.dramelor.SmartPath

/** What the password and document tests do on the screens: follow routes, type, tap, read toasts. */
object ScreenSteps {
    val app get() = RuntimeEnvironment.getApplication()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A pull-to-refresh: the layout's listener is told, as the gesture would. */
    fun SwipeRefreshLayout.pull() = ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(this, "mListener").onRefresh()

    /** The intent the screens asked to start last, or null. */
    fun next(): Intent? = shadowOf(app).nextStartedActivity

    @Suppress("UNCHECKED_CAST")
    fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** Follows a route as a caller outside these screens does (from the application: a new task), and opens its screen. */
    fun route(path: String, extras: SmartPath.() -> Unit = {}): Activity {
        SmartPath.from(app).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).toPath(path).apply(extras).go()
        return open(next()!!)
    }

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun Activity.focus(id: Int) = findViewById<View>(id).requestFocus()

    fun Activity.tap(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** A registered account, activated with its mailed code. */
    fun signUp(email: String, password: String) {
        accountService.register(email, password, "Ann", "") {}
        accountService.activation(CloudStore.lastMailTo(email)!!.code) {}
        idle()
    }

    fun cloudPassword(email: String) = CloudStore.state.accounts[email]!!.password
}
