/*
 * Links a third-party platform identity, passed in through intent extras, to a VICE account,
 * either by signing in with an existing phone and password or by registering with an SMS code.
 * onCreate reads the extras and sets up one shared form for the mode named by "type", pointing the
 * OK button at bindAccount or registerAndBind. Each action calls a method on the App's viceAppApi,
 * passes the result through process() and subscribes with a success action and an error action.
 * The success action turns response codes into alerts. On code 200 it replaces the App's userInfo
 * with the returned data and closes the screen once the user confirms.
 */
package asia.digitalcreative.vice.user

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.network.CodeResult
import asia.digitalcreative.vice.network.LoginResult
import asia.digitalcreative.vice.util.DialogUtil
import com.umeng.analytics.MobclickAgent
import com.xiaomi.mipush.sdk.MiPushClient
import kotlinx.android.synthetic.main.activity_bind.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.toast
import rx.functions.Action1
import unnamed.process

class BindActivity : AppCompatActivity() {
    /**
     * These five values are filled once in onCreate and sent unchanged with the bind and register
     * requests.
     */
    var platName = ""
    var openId   = ""
    var nickname = ""
    var avatorPath = ""
    var type = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind)
        // All five extras must be present, because a null from getStringExtra fails when assigned
        // to these non-null String fields.
        platName = intent.getStringExtra("platName")
        openId = intent.getStringExtra("openId")
        nickname = intent.getStringExtra("nickname")
        avatorPath = intent.getStringExtra("avatorPath")
        type = intent.getStringExtra("type")
        // Any "type" other than "login" or "register" leaves btn_ok with no listener, so only back
        // and the SMS button respond.
        if(type == "login") {
            text_notice.setText("输入已注册账号的用户名密码进行绑定")
            btn_ok.setText("绑定")
            btn_ok.setOnClickListener { bindAccount() }
            // Login mode hides the divider and the whole SMS-code row, since binding needs only
            // phone and password.
            divider.visibility = View.GONE
            edt_sms_code.visibility = View.GONE
            btn_get_sms_code.visibility = View.GONE
        }
        else if(type == "register") {
            text_notice.setText("注册一个VICE账号进行绑定")
            btn_ok.setText("注册")
            btn_ok.setOnClickListener { registerAndBind() }
        }
        back.setOnClickListener { finish() }
        // This listener is set in every mode, but in login mode its button is hidden.
        btn_get_sms_code.setOnClickListener { getSmsCode() }
    }

    fun bindAccount(){//绑定现有的账户
        val tel = edt_phone.text.toString()
        val pw = edt_password.text.toString()
        if (tel.length == 0) {
            toast("手机号不能为空")
            return
        }
        if (pw.length == 0) {
            toast("密码不能为空")
            return
        }

        // The progress dialog stays up until the request finishes, and both the success and the
        // error action dismiss it.
        val pd = DialogUtil.showProgressDialog(this, "请稍后", null)

        // The push registration id is sent with the request.
        var clientId = MiPushClient.getRegId(application)
        val viceAPI = (application as App).viceAppApi ?: return
        val obs = viceAPI.bindViceAccount(tel, pw, platName, openId, nickname, avatorPath, clientId) ?: return
        obs.process()?.subscribe(object : Action1<LoginResult> {
            override fun call(r: LoginResult) {
                pd.dismiss()
                // Any code other than 110, 301, 302 or 200 just closes the progress dialog and
                // shows nothing.
                if (r.code == 110) {
                    alert("该第三方账户已经绑定") {
                        yesButton {
                            it.dismiss()
                        }
                    }.show()
                } else if (r.code == 301) {
                    alert("用户名密码有误") {
                        yesButton {
                            it.dismiss()
                        }
                    }.show()
                } else if (r.code == 302) {
                    alert("绑定失败") {
                        yesButton {
                            it.dismiss()
                        }
                    }.show()
                } else if (r.code == 200) {
                    // Code 200 is logged to MobclickAgent as a "registerUser" event before the
                    // returned data becomes the App's userInfo.
                    MobclickAgent.onEvent(this@BindActivity, "registerUser");
                    (application as App).userInfo = r.data
                    alert {
                        title("登录成功")
                        message("欢迎加入VICE FAMILY")
                        yesButton {
                            it.dismiss()
                            // The activity finishes only after the success alert is confirmed, so
                            // the user sees it first.
                            finish()
                        }
                    }.show()
                }
            }

        }, object : Action1<Throwable> {
            // Network and parse errors close the progress dialog and show the error.
            override fun call(t: Throwable) {
                // A missing message falls back to an empty toast.
                t.printStackTrace();
                pd.dismiss()
                toast(t.message ?: "")
            }
        })
    }

    fun registerAndBind(){//注册并绑定第三方
        val tel = edt_phone.text.toString()
        val pw = edt_password.text.toString()
        // Unlike bindAccount, this sends the fields exactly as entered, with no empty checks and
        // no progress dialog.
        val code = edt_sms_code.text.toString()

        var clientId = MiPushClient.getRegId(application)
        val viceAPI = (application as App).viceAppApi ?: return
        val obs = viceAPI.regAndBind(tel,pw,code,platName, openId, nickname, avatorPath, clientId) ?: return
        obs.process()?.subscribe(object : Action1<LoginResult> {
            override fun call(r: LoginResult) {
                // Each failure code has its own alert, and codes that are not listed show nothing.
                if (r.code == 104) {
                    alert("手机未设置") {
                        yesButton {
                            it.dismiss()
                        }
                    }.show()
                } else if (r.code == 105) {
                    alert("手机已经注册") {
                        yesButton {
                            it.dismiss()
                        }
                    }.show()
                } else if (r.code == 106) {
                    alert("手机验证码有误") {
                        yesButton {
                            it.dismiss()
                        }
                    }.show()
                } else if (r.code == 111) {
                    alert("该第三方账户已经绑定") {
                        yesButton {
                            it.dismiss()
                        }
                    }.show()
                }else if (r.code == 301) {
                    alert("DB记录失败") {
                        yesButton {
                            it.dismiss()
                        }
                    }.show()
                } else if (r.code == 200) {
                    (application as App).userInfo = r.data
                    alert {
                        title("注册成功")
                        message("欢迎加入VICE FAMILY")
                        yesButton {
                            // Confirming the registration alert closes the activity.
                            finish()
                        }
                    }.show()
                }
            }

        }, object : Action1<Throwable> {
            override fun call(t: Throwable) {
                // Errors in this flow are only printed, and the user sees nothing.
                t.printStackTrace();
            }
        })
    }

    private fun getSmsCode() {
        val phoneNumber = edt_phone.text.toString()
        // An empty phone number stops the request before any network call.
        if (phoneNumber.length == 0) {
            toast("手机号码不能为空")
            return
        }
        val viceAPI = (application as App).viceAppApi ?: return
        val obs = viceAPI.smsCode(phoneNumber) ?: return
        obs.process()?.subscribe(object : Action1<CodeResult<*>> {
            override fun call(data: CodeResult<*>) {
                // Only code 200 gives feedback, so other codes and errors are silent to the user.
                if (data.code == 200) {
                    toast("验证码已经发送到您手机上，请查收。")
                }
            }
        }, { t ->
            t.printStackTrace()
        })
    }
}
