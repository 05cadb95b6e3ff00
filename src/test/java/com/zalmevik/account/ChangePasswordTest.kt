/*
 * Robolectric tests of the change-password screen for a signed-in account. The @Before step
 * creates the cloud account, logs in and writes the saved account, password and login flag. Each
 * test then drives the screen, through change() or single taps, and checks three things: the
 * password the cloud holds, the saved preferences and the next started intent. A successful change
 * clears the saved password and login state and restarts at login. The screen's own checks refuse
 * four kinds of bad input without changing the cloud. A refusal from the cloud leaves the saved
 * password as it was.
 */
package com.zalmevik.account

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.zalmevik.account.ScreenSteps.cloudPassword
import com.zalmevik.account.ScreenSteps.focus
import com.zalmevik.account.ScreenSteps.idle
import com.zalmevik.account.ScreenSteps.next
import com.zalmevik.account.ScreenSteps.open
import com.zalmevik.account.ScreenSteps.route
import com.zalmevik.account.ScreenSteps.signUp
import com.zalmevik.account.ScreenSteps.tap
import com.zalmevik.account.ScreenSteps.toast
import com.zalmevik.account.ScreenSteps.type
import com.zalmevik.account.activity.ForgetPwdActivity
import com.zalmevik.account.activity.LoginActivity
import com.zalmevik.baseutils.util.account
import com.zalmevik.baseutils.util.appVersion
import com.zalmevik.baseutils.util.checkLogin
import com.zalmevik.baseutils.util.isLogin
import com.zalmevik.baseutils.util.launchFirst
import com.zalmevik.baseutils.util.passWord
import com.zalmevik.baseutils.util.versionCode
import com.zalmevik.hismartsdk.accountService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** ChangePwdActivity, as the profile screen opens it for a signed-in account. */
@RunWith(RobolectricTestRunner::class)
class ChangePasswordTest {
    private val email = "ann@example.com"

    /**
     * Runs before each test, so every test starts from one state: the account exists in the cloud
     * with "secret123" and is logged in both through the service and in the saved preferences. The
     * login is settled with idle() before the preferences are written.
     */
    @Before
    fun signIn() {
        signUp(email, "secret123")
        accountService.login(email, "secret123") {}
        idle()
        account = email
        passWord = "secret123"
        checkLogin(true)
    }

    /**
     * Opens a fresh screen on each call, fills old, new and confirm in that order, then taps save.
     * apply returns the screen, so callers can read its toast or tap more on it.
     */
    private fun change(old: String, new: String, confirm: String) = route("Account_ChangePwdActivity").apply {
        type(R.id.et_used_pwd, old)
        type(R.id.et_new_pwd, new)
        type(R.id.et_confirm_pwd, confirm)
        tap(R.id.btn_save)
    }

    @Test
    fun passwordIsChangedAndLoginOpens() {
        // The new password is typed with spaces around it and the confirmation without them, and
        // the cloud ends up with "newSecret1". So the value is trimmed before it is compared and
        // sent.
        change("secret123", " newSecret1 ", "newSecret1")
        assertEquals("newSecret1", cloudPassword(email))
        assertEquals(email, account)
        // The account is kept and the password emptied, so the login screen opened below shows the
        // email but no password.
        assertEquals("", passWord)
        assertFalse(isLogin)
        assertFalse(launchFirst)
        assertEquals(versionCode(), appVersion)

        val intent = next()!!
        // Both flags together start login in a new task with the old back stack cleared.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
        val login = open(intent)
        assertTrue(login is LoginActivity)
        assertEquals(email, login.findViewById<EditText>(R.id.et_account).text.toString())
        assertEquals("", login.findViewById<EditText>(R.id.et_confirm_pwd).text.toString())
        // With the password field empty, the login button stays disabled.
        assertFalse(login.findViewById<View>(R.id.btn_login).isEnabled)
    }

    @Test
    fun theScreenRefusesBadPasswordsBeforeAsking() {
        // Moving focus on while the old-password field is empty raises the please-enter-original
        // toast; save stays disabled while nothing is typed.
        val screen = route("Account_ChangePwdActivity")
        screen.focus(R.id.et_used_pwd)
        screen.focus(R.id.et_new_pwd)
        assertEquals(screen.getString(R.string.please_enter_original_pwd), toast())
        assertFalse(screen.findViewById<View>(R.id.btn_save).isEnabled)

        // Each case changes one thing from a valid change: a wrong old password, a new one that
        // breaks the rule ("short12" has seven characters), a new one equal to the old, and a
        // confirmation that differs. Each gets its own toast.
        for ((fields, answer) in listOf(
            listOf("wrongpass", "newSecret1", "newSecret1") to R.string.error_old_pwd,
            listOf("secret123", "short12", "short12") to R.string.new_pwd_rule,
            listOf("secret123", "secret123", "secret123") to R.string.pwd_has_used,
            listOf("secret123", "newSecret1", "newSecret2") to R.string.inconsistent_pwd
        )) {
            change(fields[0], fields[1], fields[2])
            assertEquals(screen.getString(answer), toast())
        }
        // None of the four cases changed the cloud password or started a screen.
        assertEquals("secret123", cloudPassword(email))
        assertNull(next())
    }

    @Test
    fun theCloudsRefusalIsShownAndForgotLeadsToReset() {
        // Changes the cloud password outside the screen, so the old password the screen sends no
        // longer matches and the cloud refuses it.
        accountService.changePassword("secret123", "changedElsewhere") {}
        idle()
        val screen = change("secret123", "newSecret1", "newSecret1")
        assertEquals(screen.getString(R.string.change_fail), toast())
        assertEquals("changedElsewhere", cloudPassword(email))
        // On that refusal the saved password keeps its old value.
        assertEquals("secret123", passWord)

        screen.tap(R.id.tv_forget_pwd)
        assertEquals(ForgetPwdActivity::class.java.name, next()!!.component!!.className)
    }
}
