/*
 * Robolectric tests of the login screen against the CloudStore cloud. registered() creates an
 * account and, unless told not to, activates it with the code from the last mail sent to that
 * address. submit() clears old toasts, types both fields, taps login and runs the main looper. The
 * checks read the toast, the saved account, password and login flag, the cloud session and the
 * started intent. The last test covers only the button and delete icon before anything is sent.
 */
package com.zalmevik.account

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.zalmevik.account.activity.LoginActivity
import com.zalmevik.account.activity.ReactivateMaiActivity
import com.zalmevik.baseutils.util.account
import com.zalmevik.baseutils.util.isLogin
import com.zalmevik.baseutils.util.pwd
import com.zalmevik.hismartsdk.accountService
import com.zalmevik.hismartsdk.aylacloud.CloudStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J2: log in with email and password, and the answers the login screen gives to what the cloud refuses. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * Runs the work queued on the main looper, so the results of service calls and clicks are in
     * place before the checks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openLogin(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun registered(email: String, activate: Boolean = true) {
        accountService.register(email, "secret123", "Ann", "") {}
        // Activation uses the code from the last mail to that address; the !! fails the test if no
        // mail was sent.
        if (activate) accountService.activation(CloudStore.lastMailTo(email)!!.code) {}
        idle()
    }

    private fun LoginActivity.type(email: String, password: String) {
        findViewById<EditText>(R.id.et_account).setText(email)
        findViewById<EditText>(R.id.et_confirm_pwd).setText(password)
    }

    private fun LoginActivity.submit(email: String, password: String) {
        // Cleared first, so toast() cannot report a toast left from an earlier submission.
        ShadowToast.reset()
        type(email, password)
        findViewById<View>(R.id.btn_login).performClick()
        idle()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun activatedAccountLogsInIsStoredAndPrefillsTheNextLogin() {
        registered("ann@example.com")
        val login = openLogin()
        // Both fields have spaces around them; the saved account and password are trimmed.
        login.submit("  ann@example.com ", " secret123 ")

        assertEquals("ann@example.com", account)
        assertEquals("secret123", pwd)
        assertTrue(isLogin)
        assertEquals("ann@example.com", CloudStore.state.session)
        // Success starts the main activity of the host app and finishes the login screen.
        assertEquals("com.zalmevik.hismartinternational.activity.MainActivity", shadowOf(login).nextStartedActivity.component!!.className)
        assertTrue(login.isFinishing)

        // A second login screen fills both fields from the saved values, so the button is enabled
        // and the delete icon is visible right away.
        val again = openLogin()
        assertEquals("ann@example.com", again.findViewById<EditText>(R.id.et_account).text.toString())
        assertEquals("secret123", again.findViewById<EditText>(R.id.et_confirm_pwd).text.toString())
        assertTrue(again.findViewById<View>(R.id.btn_login).isEnabled)
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.btn_delete).visibility)
    }

    @Test
    fun refusedLoginsGiveTheScreensAnswers() {
        registered("ann@example.com")
        registered("bob@example.com", activate = false)
        val login = openLogin()

        // A wrong password and an unknown account get the same toast, and neither starts a screen.
        login.submit("ann@example.com", "secret1234")
        assertEquals(login.getString(R.string.account_or_pw_error), toast())
        login.submit("nobody@example.com", "secret123")
        assertEquals(login.getString(R.string.account_or_pw_error), toast())
        assertNull(shadowOf(login).nextStartedActivity)

        // An account that is registered but not activated gets its own toast and opens the
        // reactivation screen, with the email in the "account" extra.
        login.submit("bob@example.com", "secret123")
        assertEquals(login.getString(R.string.account_not_be_actived), toast())
        val mail = shadowOf(login).nextStartedActivity
        assertEquals(ReactivateMaiActivity::class.java.name, mail.component!!.className)
        assertEquals("bob@example.com", mail.getStringExtra("account"))

        // An address without a dot after the @, or one without any @, fails the format check.
        login.submit("ann@example", "secret123")
        assertEquals(login.getString(R.string.email_format_error), toast())
        login.submit("ann example.com", "secret123")
        assertEquals(login.getString(R.string.email_format_error), toast())

        // None of the refused attempts saved an account, set the login flag or opened a cloud
        // session.
        assertFalse(isLogin)
        assertEquals("", account)
        assertEquals("", CloudStore.state.session)
        assertFalse(login.isFinishing)
    }

    @Test
    fun anEmptyOrBlankFieldKeepsTheButtonDisabled() {
        val login = openLogin()
        val button = login.findViewById<View>(R.id.btn_login)
        val delete = login.findViewById<View>(R.id.btn_delete)
        assertFalse(button.isEnabled)
        // INVISIBLE, not GONE: the delete icon keeps its space in the layout while hidden.
        assertEquals(View.INVISIBLE, delete.visibility)

        // The delete icon appears as soon as the account field has text. A password of only spaces
        // still keeps the button disabled.
        login.type("ann@example.com", "")
        assertFalse(button.isEnabled)
        assertEquals(View.VISIBLE, delete.visibility)
        login.type("ann@example.com", "   ")
        assertFalse(button.isEnabled)
        login.type("ann@example.com", "secret123")
        assertTrue(button.isEnabled)
        // An enabled button is fully opaque, and a disabled one is drawn at half alpha.
        assertEquals(1f, button.alpha)

        // Delete empties the account field and returns the button and icon to their starting
        // state.
        delete.performClick()
        assertEquals("", login.findViewById<EditText>(R.id.et_account).text.toString())
        assertFalse(button.isEnabled)
        assertEquals(0.5f, button.alpha)
        assertEquals(View.INVISIBLE, delete.visibility)
    }
}
