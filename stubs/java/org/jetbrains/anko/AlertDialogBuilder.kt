// Stands in for Anko 0.9's alert builder (org.jetbrains.anko, not on Maven Central): builds a real
// android.app.AlertDialog. A button's callback has the dialog both as receiver and as `it`, so the
// callers' `dismiss()` and `it.dismiss()` forms both reach it.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

fun Context.alert(init: AlertDialogBuilder.() -> Unit): AlertDialogBuilder =
        AlertDialogBuilder(this).apply { init() }

fun Context.alert(message: CharSequence, init: AlertDialogBuilder.() -> Unit): AlertDialogBuilder =
        AlertDialogBuilder(this).apply {
            this.message(message)
            init()
        }

class AlertDialogBuilder(private val ctx: Context) {
    private val builder = AlertDialog.Builder(ctx)

    var dialog: AlertDialog? = null
        private set

    fun title(title: CharSequence) {
        builder.setTitle(title)
    }

    fun message(message: CharSequence) {
        builder.setMessage(message)
    }

    fun cancellable(value: Boolean) {
        builder.setCancelable(value)
    }

    fun positiveButton(positiveText: CharSequence, callback: DialogInterface.(DialogInterface) -> Unit) {
        builder.setPositiveButton(positiveText) { dialog, _ -> dialog.callback(dialog) }
    }

    fun negativeButton(negativeText: CharSequence, callback: DialogInterface.(DialogInterface) -> Unit) {
        builder.setNegativeButton(negativeText) { dialog, _ -> dialog.callback(dialog) }
    }

    fun neutralButton(neutralText: CharSequence, callback: DialogInterface.(DialogInterface) -> Unit) {
        builder.setNeutralButton(neutralText) { dialog, _ -> dialog.callback(dialog) }
    }

    fun yesButton(callback: DialogInterface.(DialogInterface) -> Unit) =
            positiveButton(ctx.getString(android.R.string.yes), callback)

    fun noButton(callback: DialogInterface.(DialogInterface) -> Unit) =
            negativeButton(ctx.getString(android.R.string.no), callback)

    fun okButton(callback: DialogInterface.(DialogInterface) -> Unit) =
            positiveButton(ctx.getString(android.R.string.ok), callback)

    fun show(): AlertDialogBuilder {
        dialog = builder.create()
        dialog!!.show()
        return this
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
