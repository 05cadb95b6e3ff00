/*
 * Robolectric tests of the policy list and the web view screen it opens. openRow starts the list
 * with the contentType and showButton extras, taps one of its two rows and opens the intent that
 * was started. The checks read the page title, the file url the WebView last loaded, whether that
 * asset exists and whether the bottom bar is shown. One test changes the default locale, and
 * restoreLocale puts it back after each test.
 */
package com.zalmevik.account

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalmevik.account.ScreenSteps.app
import com.zalmevik.account.ScreenSteps.next
import com.zalmevik.account.ScreenSteps.open
import com.zalmevik.account.ScreenSteps.route
import com.zalmevik.account.activity.WebviewActivity
import com.zalmevik.baseutils.AppConfig
import com.zalmevik.baseutils.util.LanguageListManager
import com.zalmevik.baseutils.util.getH5Language
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale

/** J5: the policy list's rows open the bundled pages in the web view screen. */
@RunWith(RobolectricTestRunner::class)
class DocumentsTest {
    /**
     * Captured when the test instance is built, before any test changes it.
     */
    private val locale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(locale)

    /**
     * Opens the asset and reads one byte: the result is false for an empty file, and a missing
     * file throws from open, which fails the test.
     */
    private fun asset(url: String) = app.assets.open(url.removePrefix("file:///android_asset/")).use { it.read() } >= 0

    /** Taps row [row] ("Australia", "Other") of the list opened for [contentType]; returns the page it opens. */
    private fun openRow(contentType: String, showButton: Boolean, row: Int): Activity {
        // The list receives the kind of document and whether the page should show its button.
        val list = route("Account_PolicyListActivity") {
            putString("contentType", contentType)
            putBoolean("showButton", showButton)
        }
        val rows = list.findViewById<RecyclerView>(R.id.rv_policy)
        // Both rows must be laid out as children for getChildAt to find them.
        assertEquals(listOf("Australia", "Other"), (0..1).map { (rows.getChildAt(it) as View).findViewById<TextView>(R.id.tv_policy).text })
        rows.getChildAt(row).performClick()
        return open(next()!!)
    }

    private fun Activity.url() = shadowOf(findViewById<WebView>(R.id.local_webview)).lastLoadedUrl

    @Test
    fun eachRowOpensItsPage() {
        val conditions = getString(R.string.register_agreement_introduction, AppConfig.getAppName())
        val policy = getString(R.string.register_agreement_policy, AppConfig.getAppName())
        val disclaimer = getString(R.string.disclaimer, AppConfig.getAppName())
        // The Australia row opens an au page for each kind. The Other row opens the English page
        // under the default locale, and for policyAndCondition it opens the CONDITIONS page. Each
        // kind has its own title.
        for ((case, page) in listOf(
            Triple("policy", true, 0) to (policy to "POLICY/australia/au.html"),
            Triple("policy", true, 1) to (policy to "POLICY/en.html"),
            Triple("condition", false, 0) to (conditions to "CONDITIONS/australia/au.html"),
            Triple("condition", false, 1) to (conditions to "CONDITIONS/en.html"),
            Triple("policyAndCondition", false, 0) to (disclaimer to "policyAndCondition/au.html"),
            Triple("policyAndCondition", false, 1) to (disclaimer to "CONDITIONS/en.html")
        )) {
            val web = openRow(case.first, case.second, case.third)
            assertTrue(web is WebviewActivity)
            assertEquals(page.first, (web as WebviewActivity).titleBar!!.title.text)
            assertEquals("file:///android_asset/${page.second}", web.url())
            assertTrue(page.second, asset(web.url()))
            // The bottom bar is shown only when the list was opened with showButton set to true.
            assertEquals(if (case.second) View.VISIBLE else View.GONE, web.findViewById<View>(R.id.ll_bottom).visibility)
        }
    }

    @Test
    fun everyLanguageHasItsPagesAndOthersFallBackToEnglish() {
        // German has its own policy page; under Finnish the Other row opens the English conditions
        // page.
        Locale.setDefault(Locale.GERMAN)
        assertEquals("file:///android_asset/POLICY/de.html", openRow("policy", false, 1).url())
        Locale.setDefault(Locale("fi"))
        assertEquals("file:///android_asset/CONDITIONS/en.html", openRow("condition", false, 1).url())
        // Every language the app lists, plus the H5 language, needs both a policy and a conditions
        // page.
        for (language in LanguageListManager.initLanguage().map { it.languageType } + getH5Language()) {
            assertTrue(language, asset("POLICY/$language.html") && asset("CONDITIONS/$language.html"))
        }
    }

    private fun getString(id: Int, vararg args: Any) = app.getString(id, *args)
}
