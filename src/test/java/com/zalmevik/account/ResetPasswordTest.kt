/*
 * Walks the forgotten-password journey through real screens with the ScreenSteps helpers: it signs
 * up against CloudStore, types, taps, follows the intents the screens start and reads the latest
 * toast. The first test goes from login to the forget screen, then to the reset screen, then back
 * to login, and checks the cloud password, the stored pwd and the session. The other tests cover
 * the forget screen's email checks and refusals, the reset screen's checks on typing and focus,
 * and its refusals on submit. Each assertion after a tap relies on tap idling the main looper, so
 * queued callbacks, toasts and started intents already exist.
 */
package com.zalmevik.account

import android.content.Intent
import android.view.View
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
import com.zalmevik.account.activity.ReactivateForgotPwdActivity
import com.zalmevik.account.activity.ReactivateMaiActivity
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
import org.robolectric.shadows.ShadowToast

/** J4: a forgotten password is reset with the mailed code; the rules of the two reset screens. */
@RunWith(RobolectricTestRunner::class)
class ResetPasswordTest {
    /**
     * The one account that the journey and the cloud-refusal tests sign up and reset.
     */
    private val email = "ann@example.com"

    @Test
    fun forgottenPasswordIsResetWithTheMailedCode() {
        signUp(email, "secret123")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.tap(R.id.tv_forget_pwd)
        // next() reads the intent the login screen asked to start, and open() builds that class,
        // so the test follows the real route rather than constructing the screen.
        val forget = open(next()!!)
        assertTrue(forget is ForgetPwdActivity)
        // Next starts disabled while the email field is still empty.
        assertFalse(forget.findViewById<View>(R.id.btn_next).isEnabled)
        forget.type(R.id.et_email, email)
        forget.tap(R.id.btn_next)
        assertEquals(forget.getString(R.string.send_success), toast())

        val reset = open(next()!!)
        assertTrue(reset is ReactivateForgotPwdActivity)
        // The code is taken from the mail that CloudStore recorded for this address when Next was
        // tapped.
        reset.type(R.id.et_forgot_pwd_verification_code, CloudStore.lastMailTo(email)!!.code)
        reset.type(R.id.et_new_pwd_verification_code, "newSecret1")
        reset.type(R.id.et_confirm_pwd_verification_code, "newSecret1")
        reset.tap(R.id.btn_forgot_pwd_verification_code)
        // The cloud already holds the new password when the tap returns, before any other screen
        // is opened.
        assertEquals("newSecret1", cloudPassword(email))

        val again = next()!!
        // CLEAR_TASK together with NEW_TASK makes login replace the whole task, so Back cannot
        // return to the reset screens.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, again.flags)
        val login2 = open(again)
        assertTrue(login2 is LoginActivity)
        login2.type(R.id.et_account, email)
        login2.type(R.id.et_confirm_pwd, "newSecret1")
        login2.tap(R.id.btn_login)
        // pwd is the locally kept password, and after the new login it must hold the new value.
        assertEquals("newSecret1", pwd)
        assertEquals(email, CloudStore.state.session)
        assertEquals("com.zalmevik.hismartinternational.activity.MainActivity", org.robolectric.Shadows.shadowOf(login2).nextStartedActivity.component!!.className)
    }

    @Test
    fun forgetScreenChecksTheEmailAndShowsTheCloudsRefusal() {
        // The account is registered but never activated, so the cloud refuses the reset as not
        // activated.
        accountService.register("new@example.com", "secret123", "Neo", "") {}
        val forget = route("Account_ForgetActivity")
        // Whitespace-only input keeps Next disabled, so blanks count as empty.
        forget.type(R.id.et_email, "   ")
        assertFalse(forget.findViewById<View>(R.id.btn_next).isEnabled)

        forget.type(R.id.et_email, "ann@")
        forget.tap(R.id.btn_next)
        assertEquals(forget.getString(R.string.email_format_error), toast())

        forget.type(R.id.et_email, "new@example.com")
        forget.tap(R.id.btn_next)
        // For an inactive account the screen shows the refusal and routes to the reactivation-mail
        // screen, passing the typed address in the "account" extra.
        assertEquals(forget.getString(R.string.account_not_be_actived), toast())
        val mail = next()!!
        assertEquals(ReactivateMaiActivity::class.java.name, mail.component!!.className)
        assertEquals("new@example.com", mail.getStringExtra("account"))

        forget.type(R.id.et_email, "nobody@example.com")
        forget.tap(R.id.btn_next)
        // An unknown address gets the generic error, starts no screen and leaves no mail recorded.
        assertEquals(forget.getString(R.string.request_error), toast())
        assertNull(next())
        assertNull(CloudStore.lastMailTo("nobody@example.com"))
    }

    @Test
    fun resetScreenChecksItsFieldsAsTheyChangeAndLoseFocus() {
        val reset = route("Account_ReactivateForgotPwdActivity")
        // Typed before any field has had focus.
        reset.type(R.id.et_forgot_pwd_verification_code, " ")
        // Focus moves onto the code field and then off it, and leaving it is what checks the blank
        // code typed above.
        reset.focus(R.id.et_forgot_pwd_verification_code)
        reset.focus(R.id.et_new_pwd_verification_code)
        assertEquals(reset.getString(R.string.please_enter_verification_code), toast())

        // The new-password rule fires while the text changes, with no focus change.
        reset.type(R.id.et_new_pwd_verification_code, "short")
        assertEquals(reset.getString(R.string.new_pwd_rule), toast())
        // Comparing toast counts shows that a valid new password and then leaving the field add no
        // toast.
        val shown = ShadowToast.shownToastCount()
        reset.type(R.id.et_new_pwd_verification_code, "newSecret1")
        reset.focus(R.id.et_confirm_pwd_verification_code)
        assertEquals(shown, ShadowToast.shownToastCount())

        reset.type(R.id.et_confirm_pwd_verification_code, "newSecret")
        assertEquals(reset.getString(R.string.inconsistent_pwd), toast())
        // An empty confirmation is reported only when focus leaves the field, unlike a mismatch,
        // which is reported while typing.
        reset.type(R.id.et_confirm_pwd_verification_code, "")
        reset.focus(R.id.et_new_pwd_verification_code)
        assertEquals(reset.getString(R.string.please_enter_new_pwd_again), toast())
    }

    @Test
    fun resetScreenShowsTheCloudsRefusals() {
        signUp(email, "secret123")
        // Asks for the reset mail directly, so the screen opened by route has a real code to
        // compare against.
        accountService.forgetPassword(email) {}
        idle()
        val code = CloudStore.lastMailTo(email)!!.code
        val reset = route("Account_ReactivateForgotPwdActivity")
        // Each call overwrites all three fields and then submits.
        fun submit(code: String, new: String, confirm: String) {
            reset.type(R.id.et_forgot_pwd_verification_code, code)
            reset.type(R.id.et_new_pwd_verification_code, new)
            reset.type(R.id.et_confirm_pwd_verification_code, confirm)
            reset.tap(R.id.btn_forgot_pwd_verification_code)
        }
        // The "x" prefix makes a code the cloud does not match.
        submit("x$code", "newSecret1", "newSecret1")
        assertEquals(reset.getString(R.string.verification_code_is_invalid), toast())
        submit(code, "newSecret1", "newSecret2")
        assertEquals(reset.getString(R.string.inconsistent_pwd), toast())
        // The failed submits leave the cloud password unchanged and start no screen.
        submit(code, "short12", "short12")
        assertEquals(reset.getString(R.string.pwd_rule), toast())
        assertEquals("secret123", cloudPassword(email))
        assertNull(next())
    }
}
