/*
 * Presents a login screen that signs a user in either with phone and password or through a Weibo
 * or WeChat account via ShareSDK. Password login calls the app API directly. Third-party login
 * shows a progress dialog and asks the platform for the user; the platform's onComplete callback
 * then sends the platform name and user id to the API. A 200 result is stored as userInfo on the
 * App object, which onResume checks to close the screen, while a 301 result hands the platform
 * profile to BindActivity. The Rx subscriptions are held in fields so onDestroy can cancel them,
 * and the progress dialog field is shared by the third-party start methods and the platform
 * callbacks.
 */
package asia.digitalcreative.vice.user

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.network.LoginResult
import asia.digitalcreative.vice.util.DialogUtil
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.wechat.friends.Wechat
import com.umeng.analytics.MobclickAgent
import com.quavoria.core.BaseActivity
import com.xiaomi.mipush.sdk.MiPushClient
import java.util.HashMap
import org.jetbrains.anko.alert
import org.jetbrains.anko.toast
import rx.Subscription
import rx.functions.Action1
import unnamed.process

class LoginActivity : BaseActivity(), PlatformActionListener {
    /**
     * While this dialog is non-null and showing, a third-party login is treated as in progress and
     * further Weibo or WeChat taps are ignored.
     */
    var progressDialog: ProgressDialog? = null
    var subscription: Subscription? = null
    var thirdPartySubscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Slides the screen in from the bottom; finish applies the matching slide-out.
        overridePendingTransition(R.anim.slide_in_from_bottom, 0)
        setContentView(R.layout.dialog_login)

        findViewById<ImageButton>(R.id.btn_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<Button>(R.id.btn_register).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@LoginActivity, RegisterActivity::class.java))
            }
        })
        findViewById<Button>(R.id.btn_forget_password).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@LoginActivity, ChangePasswordActivity::class.java))
            }
        })
        findViewById<ImageButton>(R.id.imgBtn_weibo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                weiboLogin()
            }
        })
        findViewById<ImageButton>(R.id.imgBtn_wechat).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                wechatLogin()
            }
        })
        findViewById<Button>(R.id.btn_login).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                login()
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // A non-null userInfo means someone is already signed in, for example after returning from
        // a register or bind screen that set it, so the login screen closes itself.
        val user = (getApplication() as App).userInfo
        if (user != null) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending login request so its callbacks do not run against a destroyed
        // activity.
        subscription?.unsubscribe()
        thirdPartySubscription?.unsubscribe()
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so every exit path, including the close button and a successful
        // login, uses the top slide-out animation.
        overridePendingTransition(0, R.anim.slide_out_top)
    }

    private fun login() {
        val phone = findViewById<EditText>(R.id.edt_phone).getText().toString()
        val password = findViewById<EditText>(R.id.edt_password).getText().toString()
        // Only an empty field is rejected; a field holding just spaces passes this check.
        if (phone.length == 0) {
            toast("手机号不能为空");
            return
        }
        if (password.length == 0) {
            toast("密码不能为空");
            return
        }

        // getRegId can return null before push registration completes, in which case the phone
        // number is sent as the device token.
        val deviceToken = MiPushClient.getRegId(getApplication())
        // If viceAppApi is null, the safe calls leave subscription null and no request is made.
        subscription = (getApplication() as App).viceAppApi?.login(phone, password, deviceToken ?: phone)?.process()?.subscribe(object : Action1<LoginResult> {
            override fun call(result: LoginResult?) {
                // Code 200 is success; any other code is reported as a wrong phone or password.
                if (result!!.code == 200) {
                    (getApplication() as App).userInfo = result.data
                    MobclickAgent.onProfileSignIn(result.data?.userID)
                    finish()
                } else {
                    toast("用户名或者密码错误");
                }
            }
        }, object : Action1<Throwable?> {
            override fun call(throwable: Throwable?) {
                throwable?.printStackTrace()
                // Falls back to an empty toast when the throwable has no message.
                toast(throwable?.message ?: "")
            }
        })
    }

    private fun weiboLogin() {
        // The guard blocks a second login attempt while a previous one still shows its dialog.
        if (progressDialog == null || !(progressDialog!!.isShowing())) {
            progressDialog = DialogUtil.showProgressDialog(this, "正在登录", null)

            val sina: Platform? = ShareSDK.getPlatform(SinaWeibo.NAME)
            sina!!.SSOSetting(false)
            sina.setPlatformActionListener(this)
            // Requests the user's profile; the outcome arrives through this activity's onComplete,
            // onError or onCancel.
            sina.showUser(null)
        }
    }

    private fun wechatLogin() {
        if (progressDialog == null || !(progressDialog!!.isShowing())) {
            progressDialog = DialogUtil.showProgressDialog(this, "正在登录", null)

            val wechat: Platform? = ShareSDK.getPlatform(Wechat.NAME)
            wechat!!.SSOSetting(false)
            wechat.setPlatformActionListener(this)
            wechat.showUser(null)
        }
    }

    override fun onCancel(plat: Platform?, action: Int) {
        toast("登录取消")
        progressDialog?.dismiss()
    }

    override fun onComplete(plat: Platform, action: Int, res: HashMap<String?, Any?>?) {
        Log.d("viceApp", plat.getDb()?.exportData())
        plat.getDb().getToken()
        // The platform's stored user id is the openId that identifies this account to the API and
        // to BindActivity.
        val openId = plat.getDb().getUserId()
        val nickname = plat.getDb().getUserName()
        val avatorPath = plat.getDb().getUserIcon()

        // A platform other than Weibo or WeChat leaves platName empty and it is still sent.
        var platName = ""
        if (plat.getName() == SinaWeibo.NAME) {
            platName = "weibo"
        } else if (plat.getName() == Wechat.NAME) {
            platName = "wechat"
        }

        // Unlike the password login, a null registration id is passed through unchanged here.
        val deviceToken = MiPushClient.getRegId(getApplication())
        thirdPartySubscription = (getApplication() as App).viceAppApi
                ?.loginByThirdParty(platName, openId, deviceToken)?.process()?.subscribe(object : Action1<LoginResult> {
            override fun call(result: LoginResult?) {
                progressDialog?.dismiss()
                // Clearing the field lets the next weiboLogin or wechatLogin call pass its guard.
                progressDialog = null

                if (result!!.code == 200) {
                    (getApplication() as App).userInfo = result.data
                    // Records the sign-in with the platform name as the provider, unlike the
                    // password login, which passes only the user id.
                    MobclickAgent.onProfileSignIn(result.data?.userID, platName)

                    // On success the screen stays open and shows a welcome alert instead of
                    // finishing.
                    alert() {
                        title("登录成功")
                        message("欢迎加入VICE FAMILY")
                        yesButton {
                            this@alert.dismiss()
                        }
                    }.show()
                } else if (result.code == 301) {
                    // first third-party login: ask whether to bind an existing account or register a new one
                    alert() {
                        title("尚未绑定账号")
                        message("你是第一次使用第三方登录，需要绑定VICE账号")
                        positiveButton("已有VICE账号，请登录绑定") {
                            this@alert.dismiss()
                            // The same profile extras go to BindActivity in both branches; only
                            // type differs, "login" for binding an existing account and "register"
                            // for creating one.
                            val intent = Intent(this@LoginActivity, BindActivity::class.java)
                                    .putExtra("platName", platName)
                                    .putExtra("openId", openId)
                                    .putExtra("nickname", nickname)
                                    .putExtra("avatorPath", avatorPath)
                                    .putExtra("type", "login")
                            startActivity(intent)
                        }
                        negativeButton("没有VICE账号，请注册") {
                            this@alert.dismiss()
                            val intent = Intent(this@LoginActivity, BindActivity::class.java)
                                    .putExtra("platName", platName)
                                    .putExtra("openId", openId)
                                    .putExtra("nickname", nickname)
                                    .putExtra("avatorPath", avatorPath)
                                    .putExtra("type", "register")
                            startActivity(intent)
                        }
                        neutralButton("取消") {
                            this@alert.dismiss()
                        }
                    }.show()
                }
            }
        }, object : Action1<Throwable?> {
            // Codes other than 200 and 301 only dismiss the dialog; errors land here and show the
            // throwable's message.
            override fun call(throwable: Throwable?) {
                throwable?.printStackTrace()
                progressDialog?.dismiss()
                toast(throwable?.message ?: "")
            }
        })
    }

    override fun onError(plat: Platform?, action: Int, throwable: Throwable?) {
        // Interpolates the throwable itself, so the toast shows its toString, or "null" if none
        // was given.
        toast("${throwable}")
        progressDialog?.dismiss()
    }

}
