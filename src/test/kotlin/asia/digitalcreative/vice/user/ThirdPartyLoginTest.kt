/*
 * Tests Weibo and WeChat login from LoginActivity for accounts the server reports as unbound, in
 * which case the app asks whether to bind. startBind answers that question and builds BindActivity
 * from the intent it started. The positive answer leads to binding an existing account with phone
 * and password (the button reads 绑定), and the negative answer to registering with an SMS code. The
 * offline test swaps app.viceAppApi for one whose named calls fail, to check that progress dialogs
 * close on error.
 */
package asia.digitalcreative.vice.user

import android.app.AlertDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.ViceTestRunner
import asia.digitalcreative.vice.user.AccountUi.alertWith
import asia.digitalcreative.vice.user.AccountUi.click
import asia.digitalcreative.vice.user.AccountUi.newAccount
import asia.digitalcreative.vice.user.AccountUi.press
import asia.digitalcreative.vice.user.AccountUi.type
import asia.digitalcreative.vice.user.AccountUi.waitForToast
import asia.digitalcreative.vice.failing
import asia.digitalcreative.vice.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.server.Running

/** Weibo / WeChat login; an unbound account (301) binds an existing account or registers one. */
@RunWith(ViceTestRunner::class)
class ThirdPartyLoginTest {
    private val app = RuntimeEnvironment.getApplication() as App

    /** Taps [button] (Weibo or WeChat) and answers the "not bound" question with [choice]; the BindActivity opened. */
    private fun startBind(button: Int, choice: Int): BindActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        click(login, button)
        // [choice] is BUTTON_POSITIVE to bind an existing account or BUTTON_NEGATIVE to register
        // one.
        alertWith("尚未绑定账号").press(choice)
        return Robolectric.buildActivity(BindActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
    }

    @Test
    fun weiboBindsExistingAccountThenLogsIn() {
        val tel = "13725280000"
        // The account that the Weibo login is then bound to.
        newAccount(app, tel, "pw")

        val bind = startBind(R.id.imgBtn_weibo, BUTTON_POSITIVE)
        assertEquals("绑定", bind.findViewById<android.widget.Button>(R.id.btn_ok).text.toString())
        click(bind, R.id.btn_ok)
        waitForToast("手机号不能为空")
        type(bind, R.id.edt_phone, tel)
        type(bind, R.id.edt_password, "wrong")
        click(bind, R.id.btn_ok)
        // Here a wrong password is reported by an alert, not a toast. Dismissing it leaves
        // BindActivity open for a retry.
        alertWith("用户名密码有误").press(BUTTON_POSITIVE)
        type(bind, R.id.edt_password, "pw")
        click(bind, R.id.btn_ok)
        alertWith("登录成功").press(BUTTON_POSITIVE)
        assertEquals(tel, app.userInfo!!.tel)
        assertTrue(bind.isFinishing)

        // With the user cleared, a second Weibo login must succeed straight away now that the
        // account is bound.
        app.userInfo = null
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        click(again, R.id.imgBtn_weibo)
        alertWith("登录成功")
        assertEquals(tel, app.userInfo!!.tel)
        // one sign-in answer, so the question was asked once
        assertEquals(1, ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
                .count { shadowOf(it).title == "尚未绑定账号" })
    }

    @Test
    fun offlineLoginOrBindClosesItsProgressDialog() {
        val bind = startBind(R.id.imgBtn_weibo, BUTTON_POSITIVE)
        // Only loginByThirdParty and bindViceAccount are made to fail, and their error shows as
        // the toast "offline".
        app.viceAppApi = failing(app.viceAppApi!!, "loginByThirdParty", "bindViceAccount")
        type(bind, R.id.edt_phone, "13725280002")
        type(bind, R.id.edt_password, "pw")
        click(bind, R.id.btn_ok)
        waitForToast("offline")
        // The latest dialog here is the progress dialog, which must have closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        click(Robolectric.buildActivity(LoginActivity::class.java).setup().get(), R.id.imgBtn_wechat)
        // The progress dialog shows right after the tap and must close once the failing call
        // returns.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        waitFor("dialog closed") { !ShadowDialog.getLatestDialog().isShowing }
    }

    @Test
    fun wechatRegistersAndBinds() {
        val tel = "13725280001"
        // The negative answer opens BindActivity for a new registration.
        val bind = startBind(R.id.imgBtn_wechat, BUTTON_NEGATIVE)
        type(bind, R.id.edt_phone, tel)
        type(bind, R.id.edt_password, "pw")
        click(bind, R.id.btn_get_sms_code)
        waitForToast("验证码已经发送到您手机上，请查收。")
        type(bind, R.id.edt_sms_code, "x")
        click(bind, R.id.btn_ok)
        // A wrong SMS code is shown as an alert here, whereas RegisterActivity shows it as a
        // toast.
        alertWith("手机验证码有误").press(BUTTON_POSITIVE)
        type(bind, R.id.edt_sms_code, Running.server.smsCode(tel))
        click(bind, R.id.btn_ok)
        alertWith("注册成功").press(BUTTON_POSITIVE)
        assertEquals(tel, app.userInfo!!.tel)
        assertTrue(bind.isFinishing)
    }
}
