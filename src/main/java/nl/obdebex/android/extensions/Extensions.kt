/*
 * Top-level extension and helper functions for Android views, text, preferences, resources, URLs
 * and Realm objects. Most are one-shot calls that turn failure or missing data into a null or
 * default result instead of an exception. The listener-based helpers (afterTextChanged,
 * fadeAlphaThen and onKeyboardToggle) register callbacks that run later on the UI events they
 * watch. The preference helpers read and write whatever SharedPreferences they are called on, and
 * sharedPreferences() supplies one fixed private file for them.
 */
package nl.obdebex.android.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Rect
import android.location.Address
import android.location.Geocoder
import android.os.Build
import android.text.Editable
import android.text.Html
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import io.realm.RealmObject
import java.io.IOException
import java.net.URL
import java.net.URLDecoder
import nl.obdebex.android.wl.witteveenbos.R

fun TextView.afterTextChanged(action: ((t: String?)->Unit)?) {
    addTextChangedListener(object: SimpleTextWatcher() {
        // Kotlin's toString on a null Editable yields the text "null", so action always receives a
        // non-null string.
        override fun afterTextChanged(s: Editable?) { action?.invoke(s.toString()) }
    })
}

fun fadeAlphaThen(view: View, alpha: Float, duration: Long, callback: ()->Unit) {
    view.animate()
            .alpha(alpha)
            .setDuration(duration).setListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            callback()
        }
    })
}

fun getAddressFromLocation(context: Context, lat : Double, lng : Double) : String? {
    var geocoder = Geocoder(context)
    var list : List<Address>? = null
    try {
        // Only one result is requested, and only its first address line is returned.
        list = geocoder.getFromLocation(lat, lng, 1)
    } catch (e : IOException){
        // A failed lookup is logged and falls through to a null result, as does an empty list or
        // an address with no lines (maxAddressLineIndex of -1).
        Log.e("getAddresses" , "getFromLocation: " + e.message)
    }
    return if(list != null && list.isNotEmpty() && list[0].maxAddressLineIndex >= 0){ list[0].getAddressLine(0) } else null
}

fun Context.getApplicationMetaData(key: String): String? {
    return try {
        val ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        val aBundle = ai.metaData
        aBundle.getString(key)
    } catch (ex: PackageManager.NameNotFoundException) {
        null
    } catch (ex: NullPointerException) {
        null
    }
}

fun URL.getQueryMap(): MutableMap<String, String> {
    val parameters: MutableMap<String, String> = mutableMapOf()
    // A URL without a query gives an empty map.
    val query = this.query ?: return parameters
    // filter discards the empty pieces left by a doubled or trailing "&", as in "a=1&&b=2&".
    val pairs = query.split("&".toRegex()).filter { it.isNotEmpty() }.toTypedArray()
    pairs.forEach {
        // Only the first "=" splits the pair, so "a=b=c" gives key "a" the value "b=c".
        val idx = it.indexOf("=")
        // Keys and values are percent-decoded as UTF-8. A repeated key keeps its last value, and
        // a key without "=" gets an empty value.
        val key = URLDecoder.decode(if (idx < 0) it else it.substring(0, idx), "UTF-8")
        val value = if (idx < 0) "" else URLDecoder.decode(it.substring(idx + 1), "UTF-8")
        parameters[key] = value
    }
    return parameters
}

fun Resources.getStringByName(s: String?): String? {
    var string: String? = null
    // An unknown name makes getIdentifier return 0, and getString(0) throws
    // Resources.NotFoundException, a RuntimeException, so the result stays null.
    try { string = getString(getIdentifier(s, "string", "nl.obdebex.android.wl.witteveenbos")) } catch (r: RuntimeException) { }
    return string
}

/**
 * Falls back to the stored value, then the default, then "", so it never returns null.
 */
fun SharedPreferences.getStringNotNull(key: String, defaultValue: String?) = getString(key, defaultValue) ?: defaultValue ?: ""

fun Activity.hideKeyboard() {
    // With no focused view nothing happens; the token comes from the focused view, while the
    // service lookup resolves on the Activity.
    this.window.currentFocus?.apply {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
    }
}

fun View.onKeyboardToggle(onToggle: (boolean: Boolean) -> Unit) {
    // The listener is never removed and runs on every layout pass, so onToggle repeats the same
    // value rather than firing only on changes.
    this.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The keyboard counts as shown when the visible frame is smaller than the root view by more than the threshold
            val r = Rect()
            this@onKeyboardToggle.getWindowVisibleDisplayFrame(r)
            val minKeyboardHeight = this@onKeyboardToggle.context.resources.getDimensionPixelSize(R.dimen.min_keyboard_height)
            // With a 1920 px root and a 1100 px visible frame, heightDiff is 820, which reports
            // the keyboard as shown if the dimension is below 820.
            val heightDiff = rootView.height - (r.bottom - r.top)
            if (heightDiff > minKeyboardHeight) {
                onToggle(true)
            } else {
                onToggle(false)
            }
        }
    })
}

/**
 * The block may itself return null, which is passed through unchanged.
 */
inline fun <T1: Any, T2: Any, R: Any> letIfBothNotNull(p1: T1?, p2: T2?, block: (T1, T2) -> R?): R? = if(p1 != null && p2 != null) block(p1, p2) else null

inline fun <T1: Any, R: Any> letIfNotNull(p1: T1?, block: (T1) -> R?): R? = if(p1 != null) block(p1) else null

/**
 * A null, deleted or closed Realm object fails isValid, so the block is skipped and null is
 * returned.
 */
inline fun <T1: RealmObject, T2: RealmObject, R: Any> letIfBothValid(p1: T1?, p2: T2?, block: (T1, T2) -> R?): R? = if(p1?.isValid == true && p2?.isValid == true) block(p1, p2) else null

/**
 * apply() writes to disk asynchronously and gives no success result.
 */
fun SharedPreferences.saveBoolean(key: String, value: Boolean) = edit().putBoolean(key, value).apply()

fun SharedPreferences.saveString(key: String, value: String) = edit().putString(key, value).apply()

fun TextView.setHtmlText(text: String) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // From API 24 the compact mode is used, which separates block elements with single line
        // breaks.
        setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT))
    }
    else {
        @Suppress("DEPRECATION")
        setText(Html.fromHtml(text))
    }
}

fun View.setMargin(margin: Int) {
    // The cast throws if the view's parent gives it no MarginLayoutParams; assigning the params
    // back requests a new layout.
    val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
    layoutParams.setMargins(margin, margin, margin, margin)
    this.layoutParams = layoutParams
}

fun View.setMarginBottom(bottom: Int) {
    val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, bottom)
    this.layoutParams = layoutParams
}

fun View.setMarginTop(top: Int) {
    val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
    layoutParams.setMargins(layoutParams.leftMargin, top, layoutParams.rightMargin, layoutParams.bottomMargin)
    this.layoutParams = layoutParams
}

fun Context.sharedPreferences(): SharedPreferences {
    return getSharedPreferences("shared_prefs", Context.MODE_PRIVATE)
}

fun <T: RealmObject> T.unmanagedObject(): T {
    var t = this
    // Managed objects are copied out of Realm into a detached object; unmanaged ones are returned
    // as they are.
    if (t.isManaged) t = t.realm.copyFromRealm(t)
    return t
}

fun <T: Enum<T>> findEnumByName(enumeration: Class<T>, name: String?): T? {
    // Matching ignores case and returns the first hit; a null name matches nothing and gives null.
    enumeration.enumConstants?.forEach { if (it.name.equals(name, ignoreCase = true)) return it }
    return null
}
