/*
 * Builds Android framework dialogs (alerts, a text-entry dialog and progress spinners), shows each
 * one immediately and returns it so the caller can dismiss it or read its buttons later. Every
 * alert overload gets its builder from getAlertDialogBuilder, adds title, message, icon and
 * buttons, calls create(), and only then sets the cancel flags and calls show(). The progress
 * overloads skip the builder and rely on ProgressDialog.show, which puts the dialog on screen
 * before the cancel settings are applied.
 */
package asia.digitalcreative.vice.util

import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View

/**
 * 提示框 工具类
 */
object DialogUtil {

    /**
     * Has no buttons, so the user can only close it with Back, because it is made cancelable while
     * outside touches are ignored; otherwise the caller must dismiss the returned dialog.
     */
    fun createDialog(context: Context, title: String, message: String): AlertDialog {
        val dialog = DialogUtil.getAlertDialogBuilder(context)
                .setIcon(-1)
                .setTitle(title)
                .setMessage(message)
                .create()
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        return dialog
    }

    /**
     * The null listener gives the button only the default AlertDialog behaviour, so a tap closes
     * the dialog and no callback runs.
     */
    fun createDialog(context: Context, title: String, message: String, btnStr: String): AlertDialog {
        val dialog = DialogUtil.getAlertDialogBuilder(context)
                .setIcon(-1)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(btnStr, null)
                .create()
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        return dialog
    }

    /**
     * The message is a CharSequence, so styled text can be passed as well as a plain String.
     */
    fun createDialog(context: Context, iconid: Int, title: String, message: CharSequence, posiStr: String, negaStr: String,
                     positiveClickListener: DialogInterface.OnClickListener, negativeClickListener: DialogInterface.OnClickListener): AlertDialog {
        val dialogBuilder: AlertDialog.Builder = DialogUtil.getAlertDialogBuilder(context)
        // This builder-level setCancelable(false) has no lasting effect, because
        // dialog.setCancelable(true) is called after create() and wins, so Back still cancels.
        dialogBuilder.setCancelable(false)
        val dialog: AlertDialog = dialogBuilder.setIcon(iconid).setTitle(title).setMessage(message)
                .setPositiveButton(posiStr, positiveClickListener).setNegativeButton(
                        negaStr, negativeClickListener).create()
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        return dialog
    }

    /**
     * A null title or message is passed unchanged to the builder.
     */
    fun createDialog(context: Context, title: String?, message: CharSequence?, posiStr: String, negaStr: String,
                     positiveClickListener: DialogInterface.OnClickListener, negativeClickListener: DialogInterface.OnClickListener): AlertDialog {
        val dialogBuilder: AlertDialog.Builder = DialogUtil.getAlertDialogBuilder(context)
        dialogBuilder.setCancelable(false)
        val dialog: AlertDialog = dialogBuilder.setTitle(title).setMessage(message)
                .setPositiveButton(posiStr, positiveClickListener).setNegativeButton(
                        negaStr, negativeClickListener).create()
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        return dialog
    }

    /**
     * The return type is Dialog rather than AlertDialog, so callers need a cast before using
     * AlertDialog-only calls such as getButton.
     */
    fun createDialog(context: Context, iconId: Int, title: String, message: String, posiStr: String,
                     positiveClickListener: DialogInterface.OnClickListener): Dialog {
        val dialogBuilder: AlertDialog.Builder = DialogUtil.getAlertDialogBuilder(context)
        dialogBuilder.setCancelable(false)
        val dialog: AlertDialog = dialogBuilder.setIcon(iconId).setTitle(title).setMessage(message)
                .setPositiveButton(posiStr, positiveClickListener).create()
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        return dialog
    }

    fun createDialog(context: Context, title: String, message: String, posiStr: String,
                     positiveClickListener: DialogInterface.OnClickListener): Dialog {
        val dialogBuilder: AlertDialog.Builder = DialogUtil.getAlertDialogBuilder(context)
        dialogBuilder.setCancelable(false)
        val dialog: AlertDialog = dialogBuilder.setTitle(title).setMessage(message)
                .setPositiveButton(posiStr, positiveClickListener).create()
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        return dialog
    }

    /**
     * Every alert and text-entry dialog here gets its builder from this one method, so a theme or
     * builder change made here reaches all of them but not the progress dialogs.
     */
    fun getAlertDialogBuilder(context: Context): AlertDialog.Builder {
        return AlertDialog.Builder(context)
    }

    /**
     * Unlike the other helpers, this one takes resource ids rather than strings and never calls
     * setCancelable, so the dialog keeps its default cancelable state. The listeners are expected
     * to read what was typed from textEntryView.
     */
    fun showTextEntryDialog(context: Context, iconResId: Int, titleResId: Int, textEntryView: View, okResId: Int,
                            cancelResId: Int, positiveClickListener: DialogInterface.OnClickListener,
                            negativeClickListener: DialogInterface.OnClickListener): AlertDialog {
        val builder: AlertDialog.Builder = DialogUtil.getAlertDialogBuilder(context)
        builder.setIcon(iconResId)
        builder.setTitle(titleResId)
        builder.setView(textEntryView)
        builder.setPositiveButton(okResId, positiveClickListener)
        builder.setNegativeButton(cancelResId, negativeClickListener)
        val dialog: AlertDialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        return dialog
    }

    fun showProgressDialog(context: Context, title: String, msg: String, cancelListener: DialogInterface.OnCancelListener?): ProgressDialog {
        // The three-argument ProgressDialog.show displays a non-cancelable dialog at once. The
        // following setCancelable(true) is what lets Back cancel it.
        val dialog: ProgressDialog = ProgressDialog.show(context, title, msg)
        dialog.setCancelable(true)
        // The listener is attached only after the dialog is already showing; with null, a cancel
        // happens with no callback.
        if (null != cancelListener) {
            dialog.setOnCancelListener(cancelListener)
        }
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    fun showProgressDialog(context: Context, msg: String, cancelListener: DialogInterface.OnCancelListener?): ProgressDialog {
        // Passing a null title gives a progress dialog that shows only the message.
        val dialog: ProgressDialog = ProgressDialog.show(context, null, msg)
        dialog.setCancelable(true)
        if (null != cancelListener) {
            dialog.setOnCancelListener(cancelListener)
        }
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    fun showProgressDialog(context: Context, msg: String, isCancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?): ProgressDialog {
        val dialog: ProgressDialog = ProgressDialog.show(context, null, msg)
        // When isCancelable is false, Back does nothing, so cancelListener runs only if code calls
        // cancel() on the returned dialog.
        dialog.setCancelable(isCancelable)
        if (null != cancelListener) {
            dialog.setOnCancelListener(cancelListener)
        }
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }
}
