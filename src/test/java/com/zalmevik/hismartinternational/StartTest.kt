/*
 * Follows the launcher activity through three paths: a first launch goes to the guide and on to
 * login, a later launch waits and then opens login, and a stored login signs in or falls back to
 * login. launch() resolves the package's launch intent, open() builds the activity its component
 * names, next() takes the intent an activity started, and idle() moves the main looper's clock
 * forward. Stored values such as launchFirst, appVersion, account and passWord are set before
 * launch(), so the splash sees them when it starts.
 */
package com.zalmevik.hismartinternational

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.zalmevik.account.activity.LoginActivity
import com.zalmevik.baseutils.util.account
import com.zalmevik.baseutils.util.appVersion
import com.zalmevik.baseutils.util.checkLogin
import com.zalmevik.baseutils.util.launchFirst
import com.zalmevik.baseutils.util.launchs
import com.zalmevik.baseutils.util.passWord
import com.zalmevik.baseutils.util.versionCode
import com.zalmevik.hismartinternational.activity.GuideActivity
import com.zalmevik.hismartinternational.activity.MainActivity
import com.zalmevik.hismartinternational.activity.SplashActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** J1: the launcher, the guide on a first launch, and the stored login on a later one. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * Resolves the launch intent from the package manager, so the test starts whichever activity
     * the manifest marks as launcher; here that must be SplashActivity.
     */
    private fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return open(intent)
    }

    /**
     * The cast is unchecked because Class.forName returns Class<*>; a component that is not an
     * Activity would fail only when it is built.
     */
    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /**
     * Returns and removes the next activity the given one started, or null when it has started
     * none.
     */
    private fun next(from: Activity): Intent? = shadowOf(from).nextStartedActivity

    /**
     * Advances the main looper's clock by ms and runs the tasks due by then; with 0 it runs only
     * what is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun firstLaunchShowsTheGuideThenLogin() {
        val splash = launch()
        assertTrue(splash is SplashActivity)
        val guideIntent = next(splash)!!
        assertEquals(GuideActivity::class.java.name, guideIntent.component!!.className)
        assertFalse(launchs)

        val guide = open(guideIntent)
        val pager = guide.findViewById<ViewPager>(R.id.vp_guide)
        // The guide has two pages: page one shows skip and hides the next button, page two hides
        // skip, and its next button leads on.
        assertEquals(2, pager.adapter!!.count)
        val page1 = pager.getChildAt(0)
        assertEquals(View.VISIBLE, page1.findViewById<View>(R.id.tv_skip).visibility)
        assertEquals(View.GONE, page1.findViewById<View>(R.id.bt_next_guide).visibility)
        pager.currentItem = 1
        val page2 = pager.getChildAt(1)
        assertEquals(View.GONE, page2.findViewById<View>(R.id.tv_skip).visibility)
        page2.findViewById<View>(R.id.bt_next_guide).performClick()

        val login = open(next(guide)!!)
        // Leaving the guide finishes it, and a fresh login screen keeps its login button disabled.
        assertTrue(guide.isFinishing)
        assertTrue(login is LoginActivity)
        assertFalse(login.findViewById<View>(R.id.btn_login).isEnabled)
    }

    @Test
    fun laterLaunchWaitsThenOpensLogin() {
        // Both stored values are set so the splash takes its later-launch path; it starts nothing
        // at once, and login follows only after 500 ms of looper time.
        launchFirst = false
        appVersion = versionCode()
        val splash = launch()
        assertNull(next(splash))
        idle(500)
        assertEquals(LoginActivity::class.java.name, next(splash)!!.component!!.className)
    }

    @Test
    fun storedLoginSignsInAgainOrFallsBackToLogin() {
        // Ann is registered and then activated with the code CloudStore recorded for her mail;
        // idle() runs the callbacks before her login is stored.
        accountService.register("ann@example.com", "secret123", "Ann", "") {}
        accountService.activation(CloudStore.lastMailTo("ann@example.com")!!.code) {}
        idle()
        launchFirst = false
        appVersion = versionCode()
        account = "ann@example.com"
        passWord = "secret123"
        checkLogin(true)

        val splash = launch()
        idle(500)
        // With the stored login valid, the splash finishes itself and starts MainActivity.
        assertTrue(splash.isFinishing)
        assertEquals(MainActivity::class.java.name, next(splash)!!.component!!.className)

        // With only the stored password changed, the same launch fails to sign in: the
        // account_or_pw_error toast shows and login is started instead.
        passWord = "wrong-password"
        val again = launch()
        idle(500)
        assertEquals(again.getString(R.string.account_or_pw_error), ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, next(again)!!.component!!.className)
    }
}
