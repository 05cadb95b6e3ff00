/*
 * Exercises the sign-up and activation screens with private helpers that build activities, follow
 * the intent a given activity started while checking its class, and read the latest toast. The
 * main test goes from login to the policy list, then to a policy page whose agree button is on a
 * timer, then to the register form, its success dialog, activation by mailed code and back to
 * login in a fresh task. The other tests cover resending the activation mail, the form's local
 * checks, the cloud's refusals as the screens show them, and two screens built directly. tap
 * clears ShadowToast first, so toast() reports only what that tap produced.
 */
package com.zalmevik.account

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalmevik.account.activity.AgreementActivity
import com.zalmevik.account.activity.EmailSentActivity
import com.zalmevik.account.activity.LoginActivity
import com.zalmevik.account.activity.PolicyListActivity
import com.zalmevik.account.activity.ReactivateActivity
import com.zalmevik.account.activity.ReactivateMaiActivity
import com.zalmevik.account.activity.RegisterActivity
import com.zalmevik.account.activity.WebviewActivity
import com.zalmevik.baseutils.util.hasReadPolicy
import com.zalmevik.hismartsdk.accountService
import com.zalmevik.hismartsdk.aylacloud.CloudStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** J3: sign up from the login screen through the agreement, activate with the mailed code, resend the mail. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest {

    /**
     * idleFor moves the main looper's clock forward by ms and runs the delayed work due by then,
     * and 0 runs only work already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** Follows the route [from] asked for, checking it names [screen]. */
    private fun follow(from: Activity, screen: Class<*>): Activity {
        // Reads from that activity's own shadow, so it fails here if that screen started nothing.
        val intent = shadowOf(from).nextStartedActivity!!
        assertEquals(screen.name, intent.component!!.className)
        return open(intent)
    }

    private fun Activity.tap(id: Int) {
        // With earlier toasts cleared, toast() afterwards is null unless the tap, or work it
        // queued, showed one.
        ShadowToast.reset()
        findViewById<View>(id).performClick()
        idle()
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun openRegister() = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()

    /**
     * confirm defaults to password, so most calls give a matching confirmation.
     */
    private fun RegisterActivity.fill(email: String, name: String, password: String, confirm: String = password) {
        type(R.id.et_email, email)
        type(R.id.et_username, name)
        type(R.id.et_pwd, password)
        type(R.id.et_confirm_pwd, confirm)
        for (box in listOf(R.id.iv_end_user_terms_and_conditions, R.id.iv_privacy_policy)) {
            // Clicks only an unticked box, since clicking a ticked one would untick it, so calling
            // fill again re-ticks any box a test cleared.
            findViewById<CheckBox>(box).apply { if (!isChecked) performClick() }
        }
    }

    /**
     * The mail screen reads the address from the "account" extra, the same extra the register and
     * forget screens put on their intents.
     */
    private fun openMail(account: String) = Robolectric.buildActivity(
        ReactivateMaiActivity::class.java, Intent().putExtra("account", account)
    ).setup().get()

    private fun openReactivate() = Robolectric.buildActivity(ReactivateActivity::class.java).setup().get()

    @Test
    fun signUpFromLoginThroughTheAgreementToActivation() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.tap(R.id.register)
        val list = follow(login, PolicyListActivity::class.java)
        // When opened from login for sign-up, the list is asked to show its button.
        assertTrue(list.intent.getBooleanExtra("showButton", false))
        val rows = list.findViewById<RecyclerView>(R.id.rv_policy)
        assertEquals("Other", (rows.getChildAt(1).findViewById<TextView>(R.id.tv_policy)).text)
        // Row 1 is the "Other" entry, and tapping it routes to the policy page.
        rows.getChildAt(1).performClick()

        val page = follow(list, WebviewActivity::class.java)
        assertTrue(page.intent.getBooleanExtra("tag", false))
        // The shadow WebView records the last URL it was given, here a bundled English asset.
        assertEquals("file:///android_asset/POLICY/en.html", shadowOf(page.findViewById<WebView>(R.id.local_webview)).lastLoadedUrl)
        val agree = page.findViewById<Button>(R.id.btn_agree)
        // After 2 s the agree button is still disabled and shows "OK" with 1 to 5 seconds left.
        // After 5 s in total it is enabled and shows plain "OK".
        idle(2000)
        assertFalse(agree.isEnabled)
        assertTrue(agree.text.matches(Regex("OK [1-5]s")))
        idle(3000)
        assertTrue(agree.isEnabled)
        assertEquals("OK", agree.text.toString())
        page.tap(R.id.btn_agree)
        // Agreeing sets hasReadPolicy before the register screen opens.
        assertTrue(hasReadPolicy)

        val register = follow(page, RegisterActivity::class.java) as RegisterActivity
        val join = register.findViewById<View>(R.id.btn_join_in)
        assertFalse(join.isEnabled)
        register.fill("neo@example.com", "Neo", "secret123")
        // Join becomes enabled only once every field is valid and both boxes are ticked.
        assertTrue(join.isEnabled)
        register.tap(R.id.btn_join_in)
        // The account exists as soon as the tap returns, holding the typed nickname and password,
        // but it stays unconfirmed until activation.
        val user = CloudStore.state.accounts["neo@example.com"]!!
        assertEquals("Neo", user.nickName)
        assertEquals("secret123", user.password)
        assertFalse(user.confirmed)

        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(register.getString(R.string.register_success_mark), dialog.findViewById<TextView>(R.id.tv_message).text)
        // Tapping the dialog's positive button is what starts the activation screen.
        dialog.findViewById<View>(R.id.tv_positive).performClick()
        val activate = follow(register, ReactivateActivity::class.java)
        activate.type(R.id.et_verification_code, CloudStore.lastMailTo("neo@example.com")!!.code)
        activate.tap(R.id.btn_register_verification_code)
        assertEquals(activate.getString(R.string.activated_successfully), toast())
        assertTrue(CloudStore.state.accounts["neo@example.com"]!!.confirmed)
        val again = shadowOf(activate).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, again.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, again.flags)
    }

    @Test
    fun resendingTheActivationMailReplacesTheCode() {
        accountService.register("bob@example.com", "secret123", "Bob", "") {}
        idle()
        val first = CloudStore.lastMailTo("bob@example.com")!!.code
        val mail = openMail("bob@example.com")
        assertEquals("bob@example.com", mail.findViewById<EditText>(R.id.et_enter_email).text.toString())
        // Resending from the mail screen mails a new code, and the test asserts it differs from
        // the first.
        mail.tap(R.id.bt_reactivate)
        assertEquals(mail.getString(R.string.to_confirm_mail), toast())
        val second = CloudStore.lastMailTo("bob@example.com")!!.code
        assertNotEquals(first, second)

        val activate = follow(mail, ReactivateActivity::class.java)
        // The superseded first code is refused, so only the latest mailed code activates.
        activate.type(R.id.et_verification_code, first)
        activate.tap(R.id.btn_register_verification_code)
        assertEquals(activate.getString(R.string.verification_code_is_invalid), toast())
        // Blanks around the code do not stop activation.
        activate.type(R.id.et_verification_code, " $second ")
        activate.tap(R.id.btn_register_verification_code)
        assertTrue(CloudStore.state.accounts["bob@example.com"]!!.confirmed)
        assertEquals(LoginActivity::class.java.name, shadowOf(activate).nextStartedActivity.component!!.className)

        // Once the account is confirmed, resending reports it as already registered and starts
        // nothing.
        val done = openMail("bob@example.com")
        done.tap(R.id.bt_reactivate)
        assertEquals(done.getString(R.string.email_registered), toast())
        assertNull(shadowOf(done).nextStartedActivity)
    }

    @Test
    fun registerRefusesBadFieldsBeforeAskingTheCloud() {
        val register = openRegister()
        val join = register.findViewById<View>(R.id.btn_join_in)
        // A domain without a dot keeps Join disabled.
        register.fill("neo@example", "Neo", "secret123")
        assertFalse(join.isEnabled)
        register.fill("neo@example.com", "Neo", "secret123")
        assertTrue(join.isEnabled)
        // Unticking either box alone disables Join, and fill re-ticks the terms box before the
        // privacy box is cleared.
        register.findViewById<CheckBox>(R.id.iv_end_user_terms_and_conditions).performClick()
        assertFalse(join.isEnabled)
        register.fill("neo@example.com", "Neo", "secret123")
        register.findViewById<CheckBox>(R.id.iv_privacy_policy).performClick()
        assertFalse(join.isEnabled)

        ShadowToast.reset()
        register.type(R.id.et_email, "neo@example")
        // Focus moves into the email field and then out of it, and leaving the field triggers the
        // format toast.
        register.findViewById<View>(R.id.et_email).requestFocus()
        register.findViewById<View>(R.id.et_username).requestFocus()
        assertEquals(register.getString(R.string.email_format_error), toast())

        // Each case gives name, password and confirmation, with the toast expected on Join. The
        // cases are a one-letter name, a 7-character password, a confirmation of only 7
        // characters, and a confirmation that differs in its last digit.
        val cases = listOf(
            arrayOf("N", "secret123", "secret123") to R.string.user_name_rule,
            arrayOf("Neo", "secret1", "secret1") to R.string.register_pwd_rule,
            arrayOf("Neo", "secret123", "secret1") to R.string.please_enter_new_pwd_again,
            arrayOf("Neo", "secret123", "secret124") to R.string.inconsistent_pwd
        )
        for ((fields, answer) in cases) {
            register.fill("neo@example.com", fields[0], fields[1], fields[2])
            register.tap(R.id.btn_join_in)
            assertEquals(register.getString(answer), toast())
        }
        // None of these submits reached the cloud, since no account was created.
        assertTrue(CloudStore.state.accounts.isEmpty())

        register.type(R.id.et_pwd, "x".repeat(45))
        // Typing 45 characters leaves 40, so the field caps input at 40 and still shows the rule
        // toast.
        assertEquals(40, register.findViewById<EditText>(R.id.et_pwd).length())
        assertEquals(register.getString(R.string.register_pwd_rule), toast())
    }

    @Test
    fun theCloudsRefusalsAsTheScreensShowThem() {
        accountService.register("ann@example.com", "secret123", "Ann", "") {}
        idle()
        val register = openRegister()
        // This address differs from the registered one only in case, and the cloud refuses it as
        // taken without touching the stored password.
        register.fill("Ann@Example.com", "Someone", "secret456")
        register.tap(R.id.btn_join_in)
        assertEquals(register.getString(R.string.account_be_taken), toast())
        assertEquals("secret123", CloudStore.state.accounts["ann@example.com"]!!.password)
        assertNull(shadowOf(register).nextStartedActivity)
        val resend = register.findViewById<TextView>(R.id.tv_resend).text as Spanned
        assertEquals("Did not receive the email? Resend", resend.toString())
        // "Did not receive the email? " is 27 characters, so the single clickable span starts
        // exactly at "Resend".
        assertEquals(27, resend.getSpanStart(resend.getSpans(0, resend.length, ClickableSpan::class.java).single()))
        register.tap(R.id.tv_resend)
        // The resend link passes on the address exactly as typed, with its case kept.
        assertEquals("Ann@Example.com", shadowOf(register).nextStartedActivity.getStringExtra("account"))

        val activate = openReactivate()
        activate.type(R.id.et_verification_code, "12345")
        activate.tap(R.id.btn_register_verification_code)
        // An unknown code shows the cloud's English message as the literal text.
        assertEquals("The verification code is invalid", toast())
        activate.type(R.id.et_verification_code, "   ")
        activate.tap(R.id.btn_register_verification_code)
        // A blank code is caught on the screen, and the account stays unconfirmed with no screen
        // started.
        assertEquals(activate.getString(R.string.please_enter_verification_code), toast())
        assertFalse(CloudStore.state.accounts["ann@example.com"]!!.confirmed)
        assertNull(shadowOf(activate).nextStartedActivity)

        val mail = openMail("ann@example")
        val sent = CloudStore.state.mails.size
        mail.tap(R.id.bt_reactivate)
        // An address without a dot fails the mail screen's format check, so no new mail is
        // recorded.
        assertEquals(mail.getString(R.string.email_format_error), toast())
        assertEquals(sent, CloudStore.state.mails.size)
    }

    @Test
    fun agreementAndEmailSentScreensOpenThoughNothingRoutesToThem() {
        val agreement = Robolectric.buildActivity(AgreementActivity::class.java).setup().get()
        val terms = agreement.findViewById<TextView>(R.id.tv_privacy_policy)
        assertEquals("Hismart Home terms and conditions", terms.text.toString())
        agreement.tap(R.id.tv_privacy_policy)
        val page = follow(agreement, WebviewActivity::class.java)
        // The terms link on the agreement screen opens the conditions asset with the bottom bar
        // hidden.
        assertEquals("file:///android_asset/CONDITIONS/en.html", shadowOf(page.findViewById<WebView>(R.id.local_webview)).lastLoadedUrl)
        assertEquals(View.GONE, page.findViewById<View>(R.id.ll_bottom).visibility)
        agreement.tap(R.id.tv_agree)
        follow(agreement, RegisterActivity::class.java)

        // The sent screen shows the address it is given in the "email" extra.
        val sent = Robolectric.buildActivity(EmailSentActivity::class.java, Intent().putExtra("email", "neo@example.com"))
            .setup().get()
        assertEquals("neo@example.com", sent.findViewById<TextView>(R.id.tv_email).text.toString())
    }
}
