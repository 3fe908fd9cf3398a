/*
 * Edits one field of the logged-in user's profile, chosen by the "action" intent extra:
 * "change_username" or "change_email". onCreate sets the labels and the prefilled text. It
 * connects both the keyboard action and the right button to the matching save method. Each save
 * method signs the request with md5 of the token plus the current unix seconds. It sends only the
 * edited field and passes null for the other. On code 200 it updates the shared userInfo in App
 * and finishes. Any other action leaves the fields unset and connects no save handler.
 */
package asia.digitalcreative.vice.user

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.extension.md5
import kotlinx.android.synthetic.main.activity_change_user_info.*
import org.jetbrains.anko.toast
import unnamed.process

class ChangeUserInfoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_user_info)
        val action = intent.getStringExtra("action")

        val app = application as App
        // The !! throws if no user is logged in, so this screen may be opened only while
        // App.userInfo is set.
        val userInfo = app.userInfo!!

        back.setOnClickListener {
            finish()
        }

        when (action) {
            "change_username" -> {
                text_title.text = "修改用户名"
                text_label.text = "修改用户名"
                editText.setText(userInfo.nickName)
                // Returning true consumes every editor action, so any keyboard action key triggers
                // a save.
                editText.setOnEditorActionListener { v, actionId, event ->
                    changeUserName()
                    true
                }
                btn_right.setOnClickListener {
                    changeUserName()
                }
            }
            "change_email" -> {
                text_title.text = "修改邮箱"
                text_label.text = "修改邮箱"
                editText.setText(userInfo.email)
                editText.setOnEditorActionListener { v, actionId, event ->
                    changeEmail()
                    true
                }
                btn_right.setOnClickListener {
                    changeEmail()
                }
            }
        }

        // This runs after the when block, so the button is shown for every action.
        btn_right.visibility = View.VISIBLE
        btn_right.text = "完成"
    }

    private fun changeEmail() {
        val email = editText.text.toString()
        if (TextUtils.isEmpty(email)) {
            toast("输入不能为空")
        } else {
            val userInfo = (application as App).userInfo!!
            // Integer division turns milliseconds into whole seconds; for example, 12345 ms
            // becomes 12. The same value is sent next to the signature.
            val time = System.currentTimeMillis() / 1000
            // request signature: md5 of the user token followed by the unix time
            val token = (userInfo.token + time).md5()
            (application as App).viceAppApi?.updateUserinfo(token,userInfo.userID,
                    time,null,email)
                    ?.process()?.subscribe({
                if (it.code == 200) {
                    toast("成功")
                    // The local copy changes only after the server accepts the change, so a failed
                    // request leaves App's userInfo untouched.
                    userInfo.email = email
                    (application as App).userInfo = userInfo
                    finish()
                }
            },Throwable::printStackTrace)
        }
    }

    private fun changeUserName() {
        val username = editText.text.toString()
        if (TextUtils.isEmpty(username)) {
            toast("输入不能为空")
        } else {
            val userInfo = (application as App).userInfo!!
            val time = System.currentTimeMillis() / 1000
            // The signature is computed fresh for each call, so repeated saves carry their own
            // second and digest.
            val token = (userInfo.token + time).md5()

            (application as App).viceAppApi?.updateUserinfo(token,userInfo.userID,
                    time,username,null)
                    ?.process()?.subscribe({
                if (it.code == 200) {
                    // The nickname is written to the same object held by App, so other screens
                    // reading App.userInfo see the new name after this returns.
                    userInfo.nickName = username
                    (application as App).userInfo = userInfo
                    toast("成功")
                    finish()
                }
            },Throwable::printStackTrace)
        }
    }
}
