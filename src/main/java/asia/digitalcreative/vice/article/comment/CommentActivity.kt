/*
 * Shows an article's comments in a list and lets a logged-in user post one. onCreate reads the
 * article id and title from the launching Intent, binds a CommentAdapter to the RecyclerView,
 * loads comments through getComments, and reloads them on pull-to-refresh. An editor action in the
 * text box runs publishComment, which checks the App's userInfo, signs the request with a
 * time-based token and, on success, shows the list returned by the server. Both network paths set
 * the title count and the empty-text visibility the same way. setupUI and onPause hide the soft
 * keyboard.
 */
package asia.digitalcreative.vice.article.comment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.extension.hideKeyboard
import asia.digitalcreative.vice.extension.md5
import asia.digitalcreative.vice.user.LoginActivity

import com.baoyz.widget.PullRefreshLayout
import com.umeng.analytics.MobclickAgent
import com.quavoria.core.BaseActivity

import org.jetbrains.anko.alert
import org.jetbrains.anko.toast

import unnamed.process

class CommentActivity : BaseActivity() {

    /**
     * Sent with the comment request and logged to analytics; filled from the Intent in onCreate.
     */
    var articleTitle = ""
    /**
     * Stays -1 when the Intent carries no "articleId" extra.
     */
    var articleId: Int = 0

    var adapter: CommentAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_comment)

        // A missing extra gives -1, which is then sent to the API as the article id.
        articleId = intent.getIntExtra("articleId", -1)
        articleTitle = intent.getStringExtra("articleTitle")
        findViewById<TextView>(R.id.emptyText).visibility = View.GONE

        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            finish()
        }

        // This fixed title is shown until a successful load replaces it with the comment count.
        findViewById<TextView>(R.id.text_title).text = "评论区"

        // Every editor action, whatever its actionId, tries to publish, and returning true
        // consumes the event.
        findViewById<EditText>(R.id.editText).setOnEditorActionListener { v, actionId, event ->
            publishComment()
            true
        }

        adapter = CommentAdapter(this)

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        getComments()

        // Set up touch listener for non-text box views to hide keyboard.
        val activityRootView: RelativeLayout = findViewById(R.id.rootView)
        // Must run after setContentView so the whole inflated view tree gets the listeners.
        setupUI(activityRootView)


        findViewById<PullRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            // start refresh
            getComments()
        }

    }

    override fun onPause() {
        hideSoftKeyboard()
        super.onPause()
    }

    private fun hideSoftKeyboard() {
        val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // With no focused view the token is null.
        inputMethodManager.hideSoftInputFromWindow(this.currentFocus?.windowToken, 0)
    }

    /**
     * Walks the view tree depth-first so that touching any non-EditText view closes the keyboard,
     * while touching a text box keeps it open.
     */
    fun setupUI(view: View) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (view !is EditText) {
            view.setOnTouchListener {
                v, event ->
                hideSoftKeyboard()
                // Returning false leaves the touch unconsumed, so clicks and scrolling still work.
                false
            }
        }

        // If a layout container, iterate over children and seed recursion.
        if (view is ViewGroup) {
            (0..view.childCount - 1)
                    .map { view.getChildAt(it) }
                    .forEach { setupUI(it) }
        }
    }


    /**
     * The refresh spinner is stopped on both success and error, but the list, title and empty text
     * change only when the result code is 200.
     */
    fun getComments() {
        (application as App).viceAppApi?.getArticleComments(articleId)
                ?.process()
                ?.subscribe({
                    result ->
                    findViewById<PullRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
                    if (result.code == 200) {
                        adapter?.comments = result.data
                        adapter?.notifyDataSetChanged()
                        // With three comments the title reads 评论(3); null data counts as 0.
                        findViewById<TextView>(R.id.text_title).text = "评论(${result.data?.size ?: 0})"
                        if ((result.data == null) || (result.data!!.size == 0)) {
                            findViewById<TextView>(R.id.emptyText).visibility = View.VISIBLE
                        } else {
                            findViewById<TextView>(R.id.emptyText).visibility = View.GONE
                        }
                    }
                }) {
                    t ->
                    findViewById<PullRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
                    t.printStackTrace()
                }
    }


    /**
     * 在评论区发表评论
     */
    private fun publishComment() {
        // The keyboard is hidden before the login check, so it closes even when the login dialog
        // appears.
        hideKeyboard(findViewById<EditText>(R.id.editText))

        val userInfo = (application as App).userInfo

        // With no logged-in user, confirming the dialog opens LoginActivity and the comment text
        // stays in the box.
        if (userInfo == null) {
            alert("登录后才能发表评论") {
                yesButton {
                    dismiss()
                    startActivity(Intent(this@CommentActivity, LoginActivity::class.java))
                }
                noButton {
                    dismiss()
                }
            }.show()
        } else {
            val commentContent = findViewById<EditText>(R.id.editText).text.toString()
            // Only an empty string is rejected, so a whitespace-only comment is still sent.
            if (commentContent.isEmpty()) {
                toast("评论内容不能为空")
            } else {

                val map = HashMap<String, String>()
                map.put("article", articleTitle)
                // The analytics event is recorded before the request, so it counts attempts and
                // not successful posts.
                MobclickAgent.onEvent(this, "comment", map)

                // Whole seconds since the epoch, sent together with the token.
                val time = System.currentTimeMillis() / 1000

                Log.d("time", time.toString())
                // The stored token string and the seconds are joined before hashing, so a token
                // "abc" at 1500000000 hashes "abc1500000000".
                val token = (userInfo.token + time).md5()

                (application as App).viceAppApi?.comment(token, userInfo.userID, articleId, commentContent, "", time, articleTitle)
                        ?.process()
                        ?.subscribe({
                            result ->
                            if (result.code == 200) {
                                toast("评论成功")
                                findViewById<EditText>(R.id.editText).setText("")
                                // The list is replaced with the server's response data, not with a
                                // local copy that has the new comment appended.
                                adapter?.comments = result.data
                                adapter?.notifyDataSetChanged()
                                findViewById<TextView>(R.id.text_title).text = "评论(${result.data?.size ?: 0})"
                                if ((result.data == null) || (result.data!!.size == 0)) {
                                    findViewById<TextView>(R.id.emptyText).visibility = View.VISIBLE
                                } else {
                                    findViewById<TextView>(R.id.emptyText).visibility = View.GONE
                                }
                            } else {
                                // Code 110 clears userInfo, so the next attempt shows the login
                                // dialog. Other non-200 codes give no feedback.
                                if (result.code == 110) {
                                    toast("登录信息有误，请重新登录")
                                    (application as App).userInfo = null
                                }
                            }
                        }) {
                            // On a network error the comment text stays in the box so the user can
                            // retry.
                            t ->
                            t.printStackTrace()
                        }
            }
        }

    }


}
