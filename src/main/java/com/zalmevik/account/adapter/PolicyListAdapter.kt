package com.zalmevik.account.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalmevik.account.R
import com.zalmevik.baseutils.AppConfig
import com.zalmevik.baseutils.util.getH5Language

import pers.victor.dramelor.SmartPath

/**
 * Adapter for the policy and agreement list. Each row opens Account_UserAgreementActivity; the
 * page shown depends on contentType and the row's type.
 */
class PolicyListAdapter(
    val datas: List<PolicyBean>,
    var contentType: String?,
    var showButton: Boolean,
    val context: Context
) : RecyclerView.Adapter<PolicyListAdapter.InnerHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent supplies the
        // layout params.
        val root = LayoutInflater.from(context).inflate(R.layout.policy_list_item, parent, false)
        return InnerHolder(root)
    }

    override fun getItemCount() = datas.size

    override fun onBindViewHolder(viewHolder: InnerHolder, index: Int) {
        viewHolder.itemText.text = datas[index].title
        // contentType and showButton are read when the row is tapped, not when it is bound, so
        // changing them takes effect without rebinding.
        viewHolder.itemView.setOnClickListener(View.OnClickListener {
            Log.e("PolicyListAdapter", "contentType is " + contentType)
            Log.e("PolicyListAdapter", "datas[$index].type is " + datas[index].type)

            // "condition" and "policy" pick their own asset folder and title. Any other
            // contentType, including null, gets the disclaimer title.
            if (contentType == "condition") {
                // Type 1 always opens the fixed australia/au.html page. Type 0 opens the page
                // named after getH5Language(). Any other type, including null, opens nothing.
                if (datas[index].type == 1) {
                    SmartPath.from(context).toPath("Account_UserAgreementActivity")
                        .apply {
                            putString(
                                "title_text",
                                String.format(
                                    context.getString(R.string.register_agreement_introduction),
                                    AppConfig.getAppName()
                                )
                            )
                            putString(
                                "url",
                                "file:///android_asset/CONDITIONS/australia/au.html"
                            )
                            // The "tag" extra passes showButton through to the opened page.
                            putBoolean("tag", showButton)
                        }.go()
                    return@OnClickListener
                }
                if (datas[index].type == 0) {
                    SmartPath.from(context).toPath("Account_UserAgreementActivity")
                        .apply {
                            putString(
                                "title_text",
                                String.format(
                                    context.getString(R.string.register_agreement_introduction),
                                    AppConfig.getAppName()
                                )
                            )
                            putString(
                                "url",
                                "file:///android_asset/CONDITIONS/${getH5Language()}.html"
                            )
                            putBoolean("tag", showButton)
                        }.go()
                    return@OnClickListener
                }
            } else if (contentType == "policy") {
                if (datas[index].type == 1) {
                    SmartPath.from(context).toPath("Account_UserAgreementActivity")
                        .apply {
                            putString(
                                "title_text",
                                String.format(
                                    context.getString(R.string.register_agreement_policy),
                                    AppConfig.getAppName()
                                )
                            )
                            putString(
                                "url",
                                "file:///android_asset/POLICY/australia/au.html"
                            )
                            putBoolean("tag", showButton)
                        }.go()
                    return@OnClickListener
                }
                if (datas[index].type == 0) {
                    SmartPath.from(context).toPath("Account_UserAgreementActivity")
                        .apply {
                            putString(
                                "title_text",
                                String.format(
                                    context.getString(R.string.register_agreement_policy),
                                    AppConfig.getAppName()
                                )
                            )
                            putString(
                                "url",
                                "file:///android_asset/POLICY/${getH5Language()}.html"
                            )
                            putBoolean("tag", showButton)
                        }.go()
                    return@OnClickListener
                }
            } else if (datas[index].type == 1) {
                SmartPath.from(context).toPath("Account_UserAgreementActivity")
                    .apply {
                        putString(
                            "title_text",
                            String.format(
                                context.getString(R.string.disclaimer),
                                AppConfig.getAppName()
                            )
                        )
                        putString(
                            "url",
                            "file:///android_asset/policyAndCondition/au.html"
                        )
                        putBoolean("tag", showButton)
                    }.go()
                return@OnClickListener
            }

            // This is reached only with another contentType. For "condition" or "policy", type 0
            // has already returned, so this check is false there. It reuses the CONDITIONS pages
            // under the disclaimer title.
            if (datas[index].type == 0) {
                SmartPath.from(context).toPath("Account_UserAgreementActivity")
                    .apply {
                        putString(
                            "title_text",
                            String.format(
                                context.getString(R.string.disclaimer),
                                AppConfig.getAppName()
                            )
                        )
                        putString(
                            "url",
                            "file:///android_asset/CONDITIONS/${getH5Language()}.html"
                        )
                        putBoolean("tag", showButton)
                    }.go()
            }
        })
    }

    class InnerHolder(view: View) : RecyclerView.ViewHolder(view) {
        var itemText: TextView = itemView.findViewById<TextView>(R.id.tv_policy)
    }

    /**
     * type is nullable. Null matches neither 0 nor 1, so tapping that row does nothing.
     */
    class PolicyBean(var type: Int?, var title: String?, var content: String?)

}
