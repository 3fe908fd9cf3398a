// Stands in for Anko 0.9's support-v4 helpers (org.jetbrains.anko.support.v4, not on Maven Central):
// browse from a support Fragment and withArguments.
package org.jetbrains.anko.support.v4

import android.os.Bundle
import android.support.v4.app.Fragment
import org.jetbrains.anko.browse

fun Fragment.browse(url: String, newTask: Boolean): Boolean = requireActivity().browse(url, newTask)

fun <T : Fragment> T.withArguments(vararg params: Pair<String, Any>): T {
    val bundle = Bundle()
    for ((key, value) in params) {
        when (value) {
            is Int -> bundle.putInt(key, value)
            is String -> bundle.putString(key, value)
            else -> throw IllegalArgumentException("Argument $key has an unsupported type ${value.javaClass.name}")
        }
    }
    arguments = bundle
    return this
}
