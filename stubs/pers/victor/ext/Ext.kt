// Stands in for the absent helper library pers.victor.ext: the members the app's files call, in the forms they call them.
@file:Suppress("DEPRECATION", "EXTENSION_SHADOWED_BY_MEMBER", "unused")

package pers.victor.ext

import android.app.Activity
import android.app.Application
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.reflect.KClass

object Ext {
    lateinit var ctx: Application
        private set

    fun with(app: Application) {
        ctx = app
    }
}

object ActivityMgr {
    private val list = mutableListOf<Activity>()

    fun add(activity: Activity) {
        list.add(activity)
    }

    fun remove(activity: Activity) {
        list.remove(activity)
    }

    fun activities(): List<Activity> = list.toList()

    fun finish(clazz: KClass<*>) {
        list.filter { it.javaClass == clazz.java }.forEach { it.finish() }
    }

    fun finishAll() {
        list.toList().forEach { it.finish() }
    }
}

// Forms that share a JVM signature carry a @JvmName.
// Ternary: the true block runs only when no/otherwise is reached and the condition holds.
class TernaryOperator<out T>(val trueValue: () -> T, val bool: Boolean) {
    infix fun otherwise(falseValue: () -> @UnsafeVariance T): T = if (bool) trueValue() else falseValue()

    infix fun otherWise(falseValue: () -> @UnsafeVariance T): T = otherwise(falseValue)
}

@JvmName("yesOf")
infix fun <T> Boolean.yes(trueValue: () -> T) = TernaryOperator(trueValue, this)

fun <T> yes(bool: Boolean, trueValue: () -> T) = TernaryOperator(trueValue, bool)

infix fun <T> TernaryOperator<T>.no(falseValue: () -> T): T = if (bool) trueValue() else falseValue()

infix fun <T> TernaryOperator<T>.otherwise(falseValue: () -> T): T = no(falseValue)

// Views
fun <T : View> T.click(block: (T) -> Unit) = setOnClickListener { block(this) }

fun <T : View> T.longClick(block: (T) -> Boolean) = setOnLongClickListener { block(this) }

fun View.visiable() {
    visibility = View.VISIBLE
}

fun View.invisiable() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun visiable(vararg views: View) = views.forEach { it.visiable() }

fun invisiable(vararg views: View) = views.forEach { it.invisiable() }

fun View.isVisible() = visibility == View.VISIBLE

var EditText.value: String
    @JvmName("valueOf") get() = text.toString()
    @JvmName("valueTo") set(v) = setText(v)

fun EditText.getValue(): String = text.toString()

fun EditText.setValue(v: String) = setText(v)

class TextWatcherWrapper : TextWatcher {
    private var after: ((Editable) -> Unit)? = null

    fun after(block: (Editable) -> Unit) {
        after = block
    }

    override fun afterTextChanged(s: Editable) {
        after?.invoke(s)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}

fun TextView.addTextChangedListener(init: TextWatcherWrapper.() -> Unit) =
    addTextChangedListener(TextWatcherWrapper().apply(init))

class OnPageChangeListenerWrapper : ViewPager.SimpleOnPageChangeListener() {
    private var selected: ((Int) -> Unit)? = null

    fun onPageSelected(block: (Int) -> Unit) {
        selected = block
    }

    override fun onPageSelected(position: Int) {
        selected?.invoke(position)
    }
}

fun ViewPager.addOnPageChangeListener(init: OnPageChangeListenerWrapper.() -> Unit) =
    addOnPageChangeListener(OnPageChangeListenerWrapper().apply(init))

operator fun ViewGroup.get(index: Int): View = getChildAt(index)

fun Fragment.finish() {
    activity?.finish()
}

fun clearWindowBackground(activity: Activity) = activity.window.setBackgroundDrawable(null)

// Resources, from the application context
fun findColor(id: Int): Int = ContextCompat.getColor(Ext.ctx, id)

@JvmName("findColorOf")
fun Int.findColor(): Int = findColor(this)

fun findDrawable(id: Int): Drawable? = ContextCompat.getDrawable(Ext.ctx, id)

fun inflate(id: Int, parent: ViewGroup? = null): View = LayoutInflater.from(Ext.ctx).inflate(id, parent, false)

@JvmName("inflateTo")
fun Int.inflate(parent: ViewGroup): View = inflate(this, parent)

val Number.dp: Int
    get() = (toFloat() * Ext.ctx.resources.displayMetrics.density + 0.5f).toInt()

fun Int.getDp(): Int = dp

fun dp2px(dp: Number): Int = dp.dp

fun Long.date(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(this)

// Preferences: the default SharedPreferences of Ext.ctx
private val sp: SharedPreferences
    get() = PreferenceManager.getDefaultSharedPreferences(Ext.ctx)

fun spGetBoolean(key: String, default: Boolean = false): Boolean = sp.getBoolean(key, default)

fun spSetBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

fun spGetInt(key: String, default: Int = 0): Int = sp.getInt(key, default)

fun spSetInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()

fun spGetString(key: String, default: String = ""): String = sp.getString(key, default) ?: default

fun spSetString(key: String, value: String) = sp.edit().putString(key, value).apply()

fun spClearAll() = sp.edit().clear().apply()
