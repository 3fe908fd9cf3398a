/*
 * Resets a password using a phone number and an SMS code. onCreate fills in the phone field and
 * connects the buttons to getSmsCode and doChange. Both methods find the phone the same way: the
 * logged-in user's tel from App, or else the typed text. The user first asks for a code, then
 * submits it with the new password. doChange closes the screen only when the server answers with
 * code 200.
 */
package asia.digitalcreative.vice.user

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.extension.private
import kotlinx.android.synthetic.main.activity_change_password.*
import org.jetbrains.anko.toast
import unnamed.process

class ChangePasswordActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        // When logged in, the field shows tel passed through private and is locked. Otherwise the
        // user types the number.
        val userInfo = (application as App).userInfo

        if (userInfo != null) {
            edt_phone.setText(userInfo.tel.private())
            // The field is locked because it shows the masked value, and the real number is always
            // read from userInfo instead.
            edt_phone.isEnabled = false
        } else {
            edt_phone.isEnabled = true
        }

        btn_get_sms_code.setOnClickListener {
            getSmsCode()
        }
        btn_ok.setOnClickListener {
            doChange()
        }
        back.setOnClickListener {
            finish()
        }
        // The title is cleared, so this screen shows no heading text.
        text_title.text = ""
    }

    private fun getSmsCode() {
        val app = application as App
        val userInfo = app.userInfo
        // Read tel rather than the field text, because the field holds the private form when
        // logged in.
        val phone = if (userInfo != null) {
            userInfo.tel
        } else {
            edt_phone.text.toString()
        }

        if (TextUtils.isEmpty(phone)) {
            toast("请输入手机号")
            return
        }
        // If viceAppApi is null, the safe calls send nothing and show no message. A reply other
        // than 200 also shows nothing, and errors are only printed.
        app.viceAppApi?.smsCode(phone)?.process()?.subscribe({
            if (it.code == 200) {
                toast("验证码已经发送到您手机上，请查收。")
            }
        }, Throwable::printStackTrace)
    }

    private fun doChange() {
        val app = application as App
        val userInfo = app.userInfo
        val password = edt_password.text.toString()
        val smsCode = edt_sms_code.text.toString()
        val phone = if (userInfo != null) {
            userInfo.tel
        } else {
            edt_phone.text.toString()
        }

        // Checks run in order (password, then SMS code, then phone). The first empty one shows its
        // toast and stops the request.
        if (TextUtils.isEmpty(password)) {
            toast("新密码不能为空")
            return
        }

        if (TextUtils.isEmpty(smsCode)) {
            toast("短信验证码不能为空")
            return
        }

        if (TextUtils.isEmpty(phone)) {
            toast("手机号不能为空")
            return
        }

        app.viceAppApi?.updatePassword(phone,password,smsCode)
                ?.process()?.subscribe({
            if (it.code == 200) {
                toast("密码成功修改")
                // The screen closes only on success. On any other reply the entered values stay
                // for another try.
                finish()
            }
        },Throwable::printStackTrace)
    }
}
