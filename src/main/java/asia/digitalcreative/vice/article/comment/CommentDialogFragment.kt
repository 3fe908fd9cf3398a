/*
 * Shows a bottom-anchored dialog that takes a reply to an article or comment and posts it. The
 * host passes the article id, title, parent id and reply target in the arguments, which onCreate
 * reads. onViewCreated focuses the input and opens the keyboard, and any editor action calls
 * publishComment. publishComment asks for login when no user is stored; otherwise it signs and
 * sends the request and keeps the subscription so onDestroyView can cancel it.
 */
package asia.digitalcreative.vice.article.comment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.data.UserInfo
import asia.digitalcreative.vice.extension.hideKeyboard
import asia.digitalcreative.vice.extension.md5
import asia.digitalcreative.vice.extension.showKeyboard
import asia.digitalcreative.vice.user.LoginActivity
import asia.digitalcreative.vice.util.PreferencesUtils
import com.google.gson.Gson
import android.content.Intent
import org.jetbrains.anko.alert
import org.jetbrains.anko.find
import org.jetbrains.anko.toast
import rx.Subscription
import unnamed.process

class CommentDialogFragment : DialogFragment() {
    var articleId = 0
    var articleTitle = ""
    var parentID = ""
    var to = ""
    /**
     * Set only by publishComment; it is null until a request is sent, and also when the api is
     * null.
     */
    var subscription: Subscription? = null

    override fun onStart() {
        super.onStart()
        val dialog = dialog ?: return
        // Done in onStart because the window is ready by then; full width, content height, and a
        // transparent background in place of the default one.
        dialog.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host must supply all four keys; arguments is read without a null check.
        articleId = arguments.getInt("articleId")
        articleTitle = arguments.getString("articleTitle")
        parentID = arguments.getString("parentID")
        to = arguments.getString("to")
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Window features must be requested before content is added, so this happens before the
        // view is returned.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        val p = dialog.window.attributes
        p.width = WindowManager.LayoutParams.MATCH_PARENT
        // The keyboard neither resizes nor pans this window.
        p.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
        dialog.window.attributes = p

        return inflater?.inflate(R.layout.fragment_sub_comment, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any editor action publishes, whatever the actionId; returning true consumes it.
        getView().find<EditText>(R.id.editText).setOnEditorActionListener(object:TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                publishComment()
                return true;
            }
        });
        getView().find<EditText>(R.id.editText).requestFocus()
        // The hint names the user being replied to.
        getView().find<EditText>(R.id.editText).hint="回复 "+to
        showKeyboard(getView().find<EditText>(R.id.editText))
    }

    override fun dismiss() {
        super.dismiss()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The view still exists here, so the keyboard can be hidden from the input field.
        hideKeyboard(getView().find(R.id.editText))
        // A reply that comes after the dialog is gone has no view or context to show in.
        subscription?.unsubscribe()
        super.onDestroyView()
    }

    override fun onDetach() {
        // Hides the keyboard again through the activity.
        hideKeyboard(activity)
        super.onDetach()
    }

    private fun publishComment() {
        hideKeyboard(getView().find(R.id.editText))
        val storedUserJson = PreferencesUtils.getStringPreference(context, "user")
        // An empty stored user string means no one is logged in; both buttons close the dialog,
        // and only yes opens LoginActivity.
        if (storedUserJson.isEmpty()) {
            context.alert("登录后才能发表评论") {
                yesButton {
                    dismiss()
                    startActivity(Intent(activity, LoginActivity::class.java))
                }
                noButton {
                    dismiss()
                }
            }.show()
        } else {
            val userInfo = Gson().fromJson(storedUserJson, UserInfo::class.java)
            val comment = getView().find<EditText>(R.id.editText).text.toString()
            // Only a fully empty text is refused; whitespace still gets sent.
            if (comment.isEmpty()) {
                context.toast("评论内容不能为空")
            } else {
                // request hash: md5 of the user token followed by the unix time in seconds
                val timestamp = System.currentTimeMillis() / 1000
                // For token abc and timestamp 1000 the hashed string is abc1000; the same
                // timestamp is also passed to comment.
                val hash = (userInfo.token + timestamp).md5()
                subscription = (activity.application as App).viceAppApi?.comment(hash, userInfo.userID, articleId, comment, parentID, timestamp, articleTitle)?.process()?.subscribe({
                    // Other codes, and errors (which are only printed), leave the text and dialog
                    // as they are.
                    if (it.code == 200) {
                        context.toast("评论成功")
                        getView().find<EditText>(R.id.editText).setText("")
                        // The comment list is reloaded only when the host is CommentActivity.
                        if(activity is CommentActivity)
                            (activity as CommentActivity).getComments()
                        // Allows state loss because the reply may arrive after the host has saved
                        // its state.
                        dismissAllowingStateLoss()
                    } else if (it.code == 110) {
                        // Logs the user out on code 110 and says so; the dialog stays open.
                        context.toast("登录信息有误，请重新登录")
                        (activity.application as App).userInfo = null
                    }
                }, Throwable::printStackTrace)
            }
        }
    }
}
