// Stands in for Anko's margin setters in the call form VideoTagFragment and VideoTagAdapter use
// (`import org.jetbrains.anko.setVerticalMargin`, then `setVerticalMargin(n)`): the same work as
// the horizontalMargin / verticalMargin properties in Helpers.kt.
package org.jetbrains.anko

import android.view.ViewGroup

fun ViewGroup.MarginLayoutParams.setHorizontalMargin(value: Int) {
    horizontalMargin = value
}

fun ViewGroup.MarginLayoutParams.setVerticalMargin(value: Int) {
    verticalMargin = value
}
