package com.zalmevik.baseutils.util

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.Base64
import android.util.Log
import android.widget.EditText
import android.widget.Toast
import com.zalmevik.baseutils.Common
import org.greenrobot.eventbus.EventBus
import pers.victor.dramelor.SmartPath

fun showToast(msg: String) {
    Toast.makeText(Common.context, msg, Toast.LENGTH_SHORT).show()
}

@JvmName("toast")
fun String.showToast() = showToast(this)

/**
 * Opens the screen registered under the route key path.
 */
fun goActivity(context: Context, path: String) {
    SmartPath.from(context).toPath(path).go()
}

fun Activity.goActivity(path: String) = goActivity(this, path)

/**
 * The versionCode of the installed app.
 */
@Suppress("DEPRECATION")
fun versionCode(): Int = Common.context.packageManager.getPackageInfo(Common.context.packageName, 0).versionCode

fun versionName(): String =
    Common.context.packageManager.getPackageInfo(Common.context.packageName, 0).versionName ?: ""

/**
 * True when the active network is connected.
 */
@Suppress("DEPRECATION")
fun isNetworkAvailable(): Boolean {
    val manager = Common.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return manager.activeNetworkInfo?.isConnected == true
}

fun log(tag: String, msg: Any?) {
    Log.d(tag, msg.toString())
}

/**
 * Posts event to the default EventBus.
 */
fun postEvent(event: Any) {
    EventBus.getDefault().post(event)
}

@JvmName("post")
fun Any.postEvent() = postEvent(this)

/**
 * Every ':' becomes a space; spans, such as a status's bold values, stay.
 */
fun CharSequence.colonsToSpaces(): CharSequence =
    SpannableStringBuilder(this).apply { indices.filter { this[it] == ':' }.forEach { replace(it, it + 1, " ") } }

/**
 * Base64 of the UTF-8 text: keeps stored passwords out of plain sight, it is no secret.
 * decode() reverses it.
 */
fun String.encode(): String = Base64.encodeToString(toByteArray(), Base64.NO_WRAP)

fun String.decode(): String = String(Base64.decode(this, Base64.NO_WRAP))

/**
 * Caps the text at max characters; onOverflow runs each time input is cut to fit.
 */
fun EditText.setMaxLength(max: Int, onOverflow: () -> Unit) {
    filters = filters + object : InputFilter.LengthFilter(max) {
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? =
            super.filter(source, start, end, dest, dstart, dend)?.also { onOverflow() }
    }
}

@JvmName("limitLength")
fun setMaxLength(editText: EditText, max: Int, onOverflow: () -> Unit) = editText.setMaxLength(max, onOverflow)
