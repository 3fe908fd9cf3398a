package asia.digitalcreative.vice.extension

import android.content.Context

/**
 * Screen width in pixels.
 */
fun Context.getScreenWidth(): Int = resources.displayMetrics.widthPixels
