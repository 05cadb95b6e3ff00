/*
 * Robolectric tests of the personal-info screen reached from the Mine tab: renaming, a new avatar,
 * signing out and deleting the account. The avatar path runs an album pick, then the crop screen,
 * then compression and upload, with each started activity's result fed back through Robolectric's
 * shadows and a polling loop waiting for the upload. confirm() clicks the positive button of the
 * latest HiSmartDialog. result() calls the screen's onActivityResult directly with RESULT_OK, for
 * results no started activity produced. Outcomes are read from the account in CloudStore.state,
 * the stored avatar, account and nickName, toasts and started intents.
 */
package com.zalmevik.hismartinternational

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import com.zalmevik.account.ScreenSteps.app
import com.zalmevik.account.ScreenSteps.idle
import com.zalmevik.account.ScreenSteps.next
import com.zalmevik.account.ScreenSteps.tap
import com.zalmevik.account.ScreenSteps.toast
import com.zalmevik.account.activity.LoginActivity
import com.zalmevik.baseutils.util.account
import com.zalmevik.baseutils.util.avatar
import com.zalmevik.baseutils.util.languageType
import com.zalmevik.baseutils.util.nickName
import com.zalmevik.baseutils.view.HiSmartDialog
import com.zalmevik.hismartinternational.MainSteps.mineRow
import com.zalmevik.hismartinternational.activity.PersonalInfoActivity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File

/** J19: the Mine tab's personal centre: rename, a new avatar from the album, sign out. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    /**
     * The cast throws if the latest dialog is of another type; idle() lets the confirmed action
     * run.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as HiSmartDialog).dialogView!!.findViewById<View>(R.id.tv_positive).performClick()
        idle()
    }

    /**
     * The !! throws once the account is gone, as after a successful delete.
     */
    private fun ann() = CloudStore.state.accounts["ann@example.com"]!!

    /** A result the screen gets for [request], as Android hands it in. */
    private fun Activity.result(request: Int, data: Intent?) = ReflectionHelpers.callInstanceMethod<Unit>(this, "onActivityResult",
        ClassParameter.from(Int::class.java, request), ClassParameter.from(Int::class.java, Activity.RESULT_OK), ClassParameter.from(Intent::class.java, data))

    @Test
    fun renameChangeTheAvatarAndSignOut() {
        val main = MainSteps.signIn().get()
        val info = main.mineRow(R.id.rl_personal_center)
        assertTrue(info is PersonalInfoActivity)
        assertEquals("ann@example.com", info.findViewById<TextView>(R.id.tv_email).text.toString())

        info.tap(R.id.rl_username)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_content).setText("Annie")
        confirm()
        assertEquals("Annie", info.findViewById<TextView>(R.id.tv_username).text.toString())
        assertEquals("Annie", ann().nickName)
        // The main screen's Mine tab must show the new name too.
        assertEquals("Annie", main.findViewById<TextView>(R.id.tv_username).text.toString())

        // The album gives a picture of the app's files; the crop screen's OK, then compression and upload.
        val picture = File(app.filesDir, "holiday.png")
        // Writes a 640×480 red PNG into the app's files dir, so a file URI to it can be read by
        // the screens that follow.
        picture.outputStream().use { Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Storage permissions are granted before the avatar tap.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        info.tap(R.id.rl_avatar)
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tv_album).performClick()
        // The album item starts a GET_CONTENT pick for result, answered below with the picture's
        // file URI.
        val pick = shadowOf(info).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // The pick result makes the screen start the UCrop screen for result.
        val crop = shadowOf(info).nextStartedActivityForResult
        val cropScreen = Robolectric.buildActivity(UCropActivity::class.java, crop.intent).setup().get()
        // findOk returns the first button labelled with the system OK string; its click sets the
        // crop screen's result, which is then handed back.
        findOk(cropScreen.window.decorView)!!.performClick()
        shadowOf(info).receiveResult(crop.intent, shadowOf(cropScreen).resultCode, shadowOf(cropScreen).resultIntent)
        // Waits up to 100 rounds of 50 ms, about 5 s, until the cloud has a picture URL and the
        // stored avatar equals it.
        repeat(100) { if (ann().userPicUrl.isEmpty() || avatar != ann().userPicUrl) { Thread.sleep(50); idle() } }
        idle()
        // Here the picture URL is a local file path, so a non-empty file shows the upload wrote
        // data.
        assertTrue(File(ann().userPicUrl).length() > 0)
        assertEquals(ann().userPicUrl, avatar)

        // A crop that wrote nothing cannot be compressed: the loading dialog closes and says so
        info.result(UCrop.REQUEST_CROP, Intent().putExtra("com.yalantis.ucrop.OutputUri", Uri.fromFile(File(app.cacheDir, "none.png"))))
        // Waits the same way, up to about 5 s, until a toast appears.
        repeat(100) { if (toast() == null) { Thread.sleep(50); idle() } }
        assertEquals(info.getString(R.string.request_error), toast())
        // The latest dialog is the loading dialog, which must be closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // The system recreates the screen while the camera is open; the photo's result is then dropped
        val again = Robolectric.buildActivity(PersonalInfoActivity::class.java).setup().recreate().get()
        // Drains every activity the recreated screen started for result, so the check below sees
        // only what result() starts.
        while (shadowOf(again).nextStartedActivityForResult != null) continue
        // A result for request 24 with no data must start nothing.
        again.result(24, null)
        assertNull(shadowOf(again).nextStartedActivityForResult)

        // Signing out starts login with CLEAR_TASK and empties the cloud session and nickName, but
        // keeps the stored account email.
        info.tap(R.id.btn_sign_out)
        confirm()
        val login = next()!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals("", CloudStore.state.session)
        assertEquals("ann@example.com", account)
        assertEquals("", nickName)
    }

    @Test
    fun deletingTheAccountTakesTwoConfirmationsAndFailsAfterAPasswordChangeElsewhere() {
        val info = MainSteps.signIn().get().mineRow(R.id.rl_personal_center)
        // Set before deleting, so the test can check that deletion keeps the language.
        languageType = "de"
        // The cloud password changes behind the screen. The first confirm only opens a second
        // confirmation and starts nothing; the second fails with error_old_pwd.
        ann().password = "changed-elsewhere"
        info.tap(R.id.rl_delete_account)
        confirm()
        assertNull(next())
        confirm()
        assertEquals(info.getString(R.string.error_old_pwd), toast())
        assertNull(next())

        // With the password restored, two confirmations delete the account, clear the stored
        // account and keep "de".
        ann().password = "secret123"
        info.tap(R.id.rl_delete_account)
        confirm()
        confirm()
        assertEquals(info.getString(R.string.delete_account_success), toast())
        assertEquals(LoginActivity::class.java.name, next()!!.component!!.className)
        assertFalse(CloudStore.state.accounts.containsKey("ann@example.com"))
        assertEquals("", account)
        assertEquals("de", languageType)
    }

    /**
     * Searches depth-first in child order and returns null when no Button's text equals the system
     * OK string.
     */
    private fun findOk(v: View): Button? = when {
        v is Button && v.text == app.getString(android.R.string.ok) -> v
        v is android.view.ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { findOk(v.getChildAt(it)) }.firstOrNull()
        else -> null
    }
}
