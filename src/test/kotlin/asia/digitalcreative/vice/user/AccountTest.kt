/*
 * Robolectric tests of LoginActivity, RegisterActivity and ChangePasswordActivity, together with
 * AccountUi, the shared steps that the other account tests import. Tests type into fields and
 * click buttons, then use waitFor for toasts, alerts or the activity finishing. Local validation
 * toasts are asserted at once, while answers that depend on an API call are waited for. SMS codes
 * are read back from Running.server instead of being typed from a message.
 */
package asia.digitalcreative.vice.user

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.ViceTestRunner
import asia.digitalcreative.vice.user.AccountUi.alertWith
import asia.digitalcreative.vice.user.AccountUi.click
import asia.digitalcreative.vice.user.AccountUi.newAccount
import asia.digitalcreative.vice.user.AccountUi.press
import asia.digitalcreative.vice.user.AccountUi.type
import asia.digitalcreative.vice.user.AccountUi.waitForToast
import asia.digitalcreative.vice.data.UserInfo
import asia.digitalcreative.vice.settle
import asia.digitalcreative.vice.signIn
import asia.digitalcreative.vice.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.server.Running

/** Steps the account screens' tests share (kept in an object so the names stay out of the package). */
object AccountUi {
    /** Types [text] into the EditText [id] of [a]. */
    fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    /**
     * Clicks the view with [id] in [a].
     */
    fun click(a: Activity, id: Int) = a.findViewById<android.view.View>(id).performClick()

    /**
     * Polls until the latest toast's text equals [text]; an older toast with that text does not
     * satisfy it.
     */
    fun waitForToast(text: String) = waitFor("toast $text") { ShadowToast.getTextOfLatestToast() == text }

    /** Registers [tel] with [password] through the app's API (SMS code read from the server). */
    fun newAccount(app: App, tel: String, password: String): UserInfo {
        // Asking for a code first gives the server a code for [tel], which register then needs;
        // the last register argument is passed as null.
        app.viceAppApi!!.smsCode(tel).toBlocking().first()
        return app.viceAppApi!!.register(tel, password, Running.server.smsCode(tel), null).toBlocking().first().data!!
    }

    /** The showing alert whose title or message is [text], waited for. */
    fun alertWith(text: String): AlertDialog {
        // found is assigned inside the polled lambda, so the match from the last, successful poll
        // is returned.
        var found: AlertDialog? = null
        waitFor("alert $text") {
            // lastOrNull picks the most recently shown alert that is still showing, so an older
            // alert with the same text is skipped once dismissed.
            found = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull {
                it.isShowing && (shadowOf(it).title == text || shadowOf(it).message == text)
            }
            found != null
        }
        return found!!
    }

    /**
     * Clicks the alert's button [which], such as DialogInterface.BUTTON_POSITIVE or
     * BUTTON_NEGATIVE.
     */
    fun AlertDialog.press(which: Int) {
        getButton(which).performClick()
        waitFor { true }
    }
}

/** Phone login, registration with an SMS code, password change. */
@RunWith(ViceTestRunner::class)
class AccountTest {
    private val app = RuntimeEnvironment.getApplication() as App

    @Test
    fun loginStoresUserAndCloses() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        type(login, R.id.edt_phone, "13800000000")
        type(login, R.id.edt_password, "123456")
        click(login, R.id.btn_login)
        // A successful login shows up only as the activity finishing, after which the stored user
        // is checked.
        waitFor("login") { login.isFinishing }
        assertEquals("13800000000", app.userInfo!!.tel)
    }

    @Test
    fun loginRefusesEmptyFieldsAndTellsWrongPassword() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        click(login, R.id.btn_login)
        // The phone is checked before the password, and both toasts appear without waiting, so
        // neither needs a request.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast())
        type(login, R.id.edt_phone, "13800000000")
        click(login, R.id.btn_login)
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast())
        type(login, R.id.edt_password, "wrong")
        click(login, R.id.btn_login)
        // A wrong password must leave no stored user and keep the screen open.
        waitForToast("用户名或者密码错误")
        assertNull(app.userInfo)
        assertFalse(login.isFinishing)
    }

    @Test
    fun registerWithSmsCode() {
        val tel = "13725250000"
        val reg = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        type(reg, R.id.edt_phone, tel)
        click(reg, R.id.btn_get_sms_code)
        waitForToast("验证码已经发送到您手机上，请查收。")
        type(reg, R.id.edt_password, "pw1")
        type(reg, R.id.edt_password2, "pw2")
        click(reg, R.id.btn_register)
        // A password mismatch is reported before any request is made.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast())
        type(reg, R.id.edt_password2, "pw1")
        type(reg, R.id.edt_sms_code, "x")
        click(reg, R.id.btn_register)
        waitForToast("手机验证码有误")
        // A form left before the answer shows nothing more.
        val left = Robolectric.buildActivity(RegisterActivity::class.java).setup()
        // A second register form is filled and submitted, then destroyed before its answer
        // arrives.
        for ((id, text) in listOf(R.id.edt_phone to tel, R.id.edt_password to "pw1", R.id.edt_password2 to "pw1", R.id.edt_sms_code to "x"))
            type(left.get(), id, text)
        click(left.get(), R.id.btn_register)
        left.pause().stop().destroy()
        // The toast count is taken before settling and idling, and must be unchanged afterwards,
        // so the destroyed form shows nothing.
        val toasts = ShadowToast.shownToastCount()
        settle()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(toasts, ShadowToast.shownToastCount())
        // The real code is read from the server for the retry on the first form.
        type(reg, R.id.edt_sms_code, Running.server.smsCode(tel))
        click(reg, R.id.btn_register)
        // The user is stored and the form finishes only after the success alert's positive button
        // is pressed.
        alertWith("注册成功").press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(tel, app.userInfo!!.tel)
        assertTrue(reg.isFinishing)
    }

    @Test
    fun changePasswordLoggedOut() {
        val tel = "13725270000"
        // The account is registered through the API so that a password change has an account to
        // act on.
        newAccount(app, tel, "old")
        val cp = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        type(cp, R.id.edt_phone, tel)
        click(cp, R.id.btn_ok)
        // With a phone but no password, the first complaint is about the new password.
        assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast())
        click(cp, R.id.btn_get_sms_code)
        waitForToast("验证码已经发送到您手机上，请查收。")
        type(cp, R.id.edt_password, "new")
        type(cp, R.id.edt_sms_code, Running.server.smsCode(tel))
        click(cp, R.id.btn_ok)
        waitFor("changed") { cp.isFinishing }
        // A 200 code from logging in with the new password shows that the server applied the
        // change.
        assertEquals(200, app.viceAppApi!!.login(tel, "new", "d").toBlocking().first().code)
    }

    @Test
    fun changePasswordShowsMaskedPhoneWhenLoggedIn() {
        signIn(app)
        val cp = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        val phone = cp.findViewById<EditText>(R.id.edt_phone)
        // The signed-in number 13800000000 is shown as its first three and last four digits around
        // four stars, and cannot be edited.
        assertEquals("138****0000", phone.text.toString())
        assertFalse(phone.isEnabled)
        click(cp, R.id.btn_get_sms_code)
        waitForToast("验证码已经发送到您手机上，请查收。")
        // A code request for the signed-in user's number must reach the server even though the
        // field shows a masked number.
        assertTrue(Running.server.smsCode("13800000000") != null)
    }
}
