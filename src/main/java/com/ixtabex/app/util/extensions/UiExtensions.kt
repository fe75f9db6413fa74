/*
 * Small helpers for views, fragments and activities: visibility, toasts, starting activities,
 * resource lookup by name, compound drawables, locale, keep-screen-on and progress dialogs. The
 * Fragment helpers use the fragment's context or activity, and when it is null they quietly do
 * nothing.
 */
package com.ixtabex.app.util.extensions

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.ixtabex.app.R
import java.util.Locale
import kotlin.reflect.KClass

fun View.setVisible(visible: Boolean) {
    // GONE frees the view's layout space; the INVISIBLE variant below keeps the space but hides
    // the content.
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.setVisibleOrInvisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

fun View.removeFromParent() {
    (this.parent as ViewGroup).removeView(this)
}

fun Fragment.showToast(message: String){
    // The elvis return skips the toast when the fragment is not attached and has no context.
    Toast.makeText(context ?: return, message, Toast.LENGTH_SHORT).show()
}

fun Fragment.showToast(messageRes: Int){
    Toast.makeText(context ?: return, messageRes, Toast.LENGTH_SHORT).show()
}

fun <T: Activity> Fragment.startActivity(clazz: KClass<T>): Unit? {
    // Returns null without starting anything when the fragment has no activity.
    return activity?.startActivity(clazz)
}

/**
 * Starts the activity of the given class, bringing it to the front if it is already running
 */
fun <T: Activity> Activity.startActivity(clazz: KClass<T>){
    // With REORDER_TO_FRONT, an instance that is already running is moved to the top of the task
    // instead of a new one being created.
    val intent = Intent(this, clazz.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
    startActivity(intent)

}

/**
 * Common resource finder
 * @param type Resource type (drawable, string, etc.)
 * @param prefix  Resource name prefix
 * @param id Identification name following the prefix
 * @return Resource type identifer
 */
fun Context.getResourceId(type: String, prefix: String, id: String): Int {
    val fullName = "$prefix$id"
    // getIdentifier returns 0 when nothing matches, which is turned into an exception; type
    // "drawable", prefix "ic_" and id "x" look up "ic_x".
    val identifier = resources.getIdentifier(fullName, type, packageName)
    return if (identifier == 0) {
        throw RuntimeException("Resource $fullName is absent in application")
    } else {
        identifier
    }
}

fun Bundle.putEnum(key: String, enum: Enum<*>) {
    // Stores toString(), which is the enum name unless it is overridden, so reading it back with
    // valueOf depends on that.
    putString(key, enum.toString())
}

fun TextView.setTextResWithDrawable(@StringRes title: Int, @DrawableRes drawableRes: Int) {
    val text = resources.getString(title)
    setTextWithDrawable(text, drawableRes)
}

fun TextView.setTextWithDrawable(title: String, @DrawableRes drawableRes: Int){
    this.text = title
    // The second argument is the top slot, so the drawable appears above the text.
    setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0)
}

@Suppress("DEPRECATION")
fun Configuration.getLocale(): Locale {
    // From API 24 the first locale of the list is used; older versions use the single deprecated
    // field.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        this.locales[0]
    } else {
        this.locale
    }
}

fun IntRange.toIntArray(): IntArray {
    // Both ends are included, so 1..3 gives size 3 and the array [1, 2, 3].
    val size = last - first + 1
    val array = IntArray(size)

    for (i in 0 until size) {
        val value = first + i
        array[i] = value
    }

    return array
}

fun Fragment.setKeepScreenOn(value: Boolean){
    if (value){
        // Does nothing when the fragment has no activity or window.
        activity?.window?.addFlags(FLAG_KEEP_SCREEN_ON)
    }
    else{
        activity?.window?.clearFlags(FLAG_KEEP_SCREEN_ON)
    }

}

fun showProgressDialog(context: Context, title: CharSequence?, message: CharSequence?): ProgressDialog{
    val pg = ProgressDialog(context, R.style.MyDialogTheme)
    pg.setTitle(title)
    pg.setMessage(message)
    // The dialog is shown at once; the caller must keep the returned dialog to dismiss it.
    pg.show()
    return pg
}
