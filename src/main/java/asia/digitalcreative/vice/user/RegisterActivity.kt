/*
 * Registers a user with phone number, password and SMS code, and can request that SMS code, inside
 * a screen that slides in from the bottom and out the top. Both buttons read the form fields on
 * click and call viceAppApi on App through the imported process extension, then report each
 * outcome with a toast or alert. A successful registration stores the returned data in
 * App.userInfo, and the activity finishes once the user confirms the alert.
 */
package asia.digitalcreative.vice.user

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.network.CodeResult
import com.umeng.analytics.MobclickAgent
import com.quavoria.core.BaseActivity
import com.xiaomi.mipush.sdk.MiPushClient
import org.jetbrains.anko.alert
import org.jetbrains.anko.toast
import rx.Subscription
import unnamed.process

class RegisterActivity : BaseActivity() {

    /**
     * Set only by register, so onDestroy can cancel a registration request still in flight.
     */
    var subscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set animation
        overridePendingTransition(R.anim.slide_in_from_bottom, 0)

        setContentView(R.layout.dialog_register)

        // Close button event
        findViewById<ImageButton>(R.id.btn_close).setOnClickListener({
            finish()
        })

        findViewById<Button>(R.id.btn_register).setOnClickListener({
            register()
        })

        findViewById<Button>(R.id.btn_get_sms_code).setOnClickListener({
            getSmsCode()
        })
    }

    /**
     * Overridden so the exit animation plays on every way out, both the close button and the
     * alert's OK button.
     */
    override fun finish() {
        super.finish()

        // Set animation
        overridePendingTransition(0, R.anim.slide_out_top)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the result callbacks from showing toasts or alerts on a destroyed activity.
        subscription?.unsubscribe()
    }

    /**
     * Checks run in order and only the first failure is shown, so with an empty phone and
     * mismatched passwords only the phone message appears. Only empty fields are rejected; spaces
     * count as input.
     */
    private fun register() {
        val phoneNumber = findViewById<EditText>(R.id.edt_phone).text.toString()
        val password = findViewById<EditText>(R.id.edt_password).text.toString()
        val password2 = findViewById<EditText>(R.id.edt_password2).text.toString()
        val smsCode = findViewById<EditText>(R.id.edt_sms_code).text.toString()

        if (phoneNumber.length == 0) {
            toast("手机号码不能为空")
        } else if (password.length == 0) {
            toast("密码不能为空")
        } else if (password2.length == 0) {
            toast("密码不能为空")
        } else if (password2 != password) {
            toast("两次密码不一致")
        } else if (smsCode.length == 0) {
            toast("验证码不能为空")
        } else {
            // The Mi Push registration id is sent with the request as the device token.
            val deviceToken = MiPushClient.getRegId(application)

            // If viceAppApi is null, the safe calls send nothing, leave subscription null and show
            // no message.
            subscription = (application as App).viceAppApi?.register(phoneNumber, password, smsCode, deviceToken)?.process()?.subscribe({ result ->
                if (result.code == 200) {
                    MobclickAgent.onEvent(this@RegisterActivity, "registerUser")
                    alert {
                        title("注册成功")
                        message("欢迎加入VICE FAMILY")
                        okButton {
                            finish()
                        }
                    }.show()

                    (application as App).userInfo = result.data
                } else {
                    // Codes other than 104, 105 and 106, and network errors, keep this generic
                    // message.
                    var errMsg = "注册失败，请稍后再试"

                    // For example, a response code of 105 shows the already-registered message,
                    // while 107 keeps the generic one.
                    if (result.code == 104) {
                        errMsg = "手机号码有误"
                    } else if (result.code == 105) {
                        errMsg = "手机号码已经被注册"
                    } else if (result.code == 106) {
                        errMsg = "手机验证码有误"
                    }

                    toast(errMsg)
                }
            }, { throwable ->
                throwable.printStackTrace()
                toast("注册失败，请稍后再试")
            })

        }
    }

    /**
     * Only an empty phone number is rejected here. A toast appears only on code 200; any other
     * code or error gives no message.
     */
    private fun getSmsCode() {
        val phoneNumber = findViewById<EditText>(R.id.edt_phone).text.toString()

        if (phoneNumber.length == 0) {
            toast("手机号码不能为空")
        } else {
            (application as App).viceAppApi?.smsCode(phoneNumber)?.process()?.subscribe({ data: CodeResult<Any> ->
                if (data.code == 200) {
                    toast("验证码已经发送到您手机上，请查收。")
                }
            }, { throwable -> throwable.printStackTrace() })
        }
    }
}
