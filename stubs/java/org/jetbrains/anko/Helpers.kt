// Stands in for the Anko 0.9 helpers the app calls (org.jetbrains.anko, not on Maven Central):
// toast, browse, find, enabled and the horizontal/vertical margin setters, with plain Android calls.
package org.jetbrains.anko

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

fun Context.toast(message: CharSequence) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * newTask has no default in this stub, unlike Anko, where it defaults to false, so every caller
 * here must pass it.
 */
fun Context.browse(url: String, newTask: Boolean): Boolean {
    try {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
        return true
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
        return false
    }
}

fun <T : View> View.find(id: Int): T = findViewById<T>(id)

var View.enabled: Boolean
    get() = isEnabled
    set(value) {
        isEnabled = value
    }

/**
 * Reading this property throws UnsupportedOperationException in this stub, where Anko throws its
 * own AnkoException.
 */
var ViewGroup.MarginLayoutParams.horizontalMargin: Int
    get() = throw UnsupportedOperationException("horizontalMargin has no getter")
    set(value) {
        leftMargin = value
        rightMargin = value
    }

var ViewGroup.MarginLayoutParams.verticalMargin: Int
    get() = throw UnsupportedOperationException("verticalMargin has no getter")
    set(value) {
        topMargin = value
        bottomMargin = value
    }
