/*
 * Shows the sign-up agreement screen and routes its four tappable texts. The two link labels are
 * filled with the app name, agree opens the registration screen, cancel closes this one, and each
 * link opens the user-agreement screen with a title and a bundled HTML page. The same view IDs are
 * looked up again when wiring clicks and again when matching a click.
 */
package com.zalmevik.account.activity

import android.view.View
import android.widget.TextView
import com.zalmevik.account.R
import com.zalmevik.baseutils.AppConfig
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.Nil
import com.zalmevik.baseutils.util.getH5Language
import com.zalmevik.baseutils.util.goActivity
import pers.victor.dramelor.SmartPath

class AgreementActivity : BaseActivity<Nil>() {

    override fun bindLayout(): Int {
        return R.layout.activity_agreement
    }

    override fun initWidgets() {
        setTitleBarText(getString(R.string.sign_up))
        // This label uses the register_agreement_policy format, and tapping it opens the POLICY
        // asset page.
        findViewById<TextView>(R.id.tv_end_user_terms_and_conditions).text=
            String.format(getString(R.string.register_agreement_policy),AppConfig.getAppName())
        findViewById<TextView>(R.id.tv_privacy_policy).text=
            String.format(getString(R.string.register_agreement_introduction),AppConfig.getAppName())
    }

    override fun setListeners() {
        click(*arrayOf(findViewById<TextView>(R.id.tv_cancel),findViewById<TextView>(R.id.tv_agree),
                findViewById<TextView>(R.id.tv_end_user_terms_and_conditions), findViewById<TextView>(R.id.tv_privacy_policy)));
    }

    override fun onWidgetsClick(v: View) {
        // Each branch compares v with a fresh findViewById result, so a match means the same view
        // instance, and a view not listed here falls through without any action.
        when(v)
        {
            findViewById<TextView>(R.id.tv_agree)->
                goActivity(this@AgreementActivity,"Account_RegisterActivity");
            findViewById<TextView>(R.id.tv_cancel)->
                this.finish()
            // The title uses the short name from getAppNameSub rather than the full name shown on
            // the label, and the URL picks the HTML file whose name is the current language code
            // from getH5Language.
            findViewById<TextView>(R.id.tv_privacy_policy)->
                SmartPath.from(this).toPath("Account_UserAgreementActivity").putString("title_text",String.format(getString(R.string.register_agreement_introduction),AppConfig.getAppNameSub()))
                    .putString("url","file:///android_asset/CONDITIONS/"+getH5Language()+".html").go();
            findViewById<TextView>(R.id.tv_end_user_terms_and_conditions)->
                SmartPath.from(this).toPath("Account_UserAgreementActivity").putString("title_text",String.format(getString(R.string.register_agreement_policy),AppConfig.getAppNameSub()))
                    .putString("url","file:///android_asset/POLICY/"+getH5Language()+".html").go();
        }
    }
}
