package asia.digitalcreative.vice.extension

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Hides the soft keyboard of the window that view belongs to.
 */
fun hideKeyboard(context: Context, view: View) {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

@JvmName("hideContextKeyboard")
fun Context.hideKeyboard(view: View) {
    hideKeyboard(this, view)
}

fun Fragment.hideKeyboard(view: View) {
    hideKeyboard(view.context, view)
}

/**
 * Hides the keyboard whichever view of the activity has the focus.
 */
fun Activity.hideKeyboard() {
    hideKeyboard(this, currentFocus ?: window.decorView)
}

/**
 * Does nothing without an activity. Its JVM name differs from Activity.hideKeyboard(), which has
 * the same JVM signature.
 */
@JvmName("hideActivityKeyboard")
fun hideKeyboard(activity: Activity?) {
    activity?.hideKeyboard()
}

fun showKeyboard(view: View) {
    val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}
