/*
 * Exercises the comment screen: the count in the title, posting, voting, replying through a
 * dialog, the login and empty-text rules, a revoked token and a failed refresh. Text is sent by
 * firing IME_ACTION_SEND on an EditText, as the keyboard's send key would. The screen is reached
 * either through an article detail's comment button or by building CommentActivity directly with
 * articleId and articleTitle extras. A revoked token comes from calling the API's logout directly,
 * signed with md5(token + seconds), so the app itself still holds the user when it next sends.
 */
package asia.digitalcreative.vice.article.comment

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.ViceTestRunner
import asia.digitalcreative.vice.article.ArticleDetailActivity
import asia.digitalcreative.vice.article.app
import asia.digitalcreative.vice.article.openArticle
import asia.digitalcreative.vice.article.row
import asia.digitalcreative.vice.article.start
import asia.digitalcreative.vice.extension.md5
import asia.digitalcreative.vice.failing
import asia.digitalcreative.vice.pullToRefresh
import asia.digitalcreative.vice.signIn
import asia.digitalcreative.vice.user.LoginActivity
import asia.digitalcreative.vice.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(ViceTestRunner::class)
class CommentTest {
    private fun CommentActivity.title() = findViewById<TextView>(R.id.text_title).text.toString()
    private fun CommentActivity.list() = findViewById<RecyclerView>(R.id.recyclerView)
    /**
     * Waits until the adapter has a non-null comments list and returns it; the list may be empty.
     */
    private fun CommentActivity.loaded() = waitFor("comments") { adapter!!.comments != null }.let { adapter!!.comments!! }
    private fun send(edit: EditText, text: String) {
        edit.setText(text)
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND)
    }

    @Test
    fun listsPostsVotesAndReplies() {
        val user = signIn(app)
        val detail = openArticle(ArticleDetailActivity::class.java, 1)
        waitFor("detail") { detail.articleDetail != null }
        detail.findViewById<View>(R.id.btn_comment).performClick()
        // The comment screen is built from the very intent the detail screen started.
        val c = start(shadowOf(detail).nextStartedActivity) as CommentActivity
        val n = c.loaded().size
        // The title carries the loaded count in parentheses, so for 7 comments it is "评论(7)".
        assertEquals("评论($n)", c.title())
        assertEquals(View.GONE, c.findViewById<View>(R.id.emptyText).visibility)

        val edit = c.findViewById<EditText>(R.id.editText)
        send(edit, "写得好")
        // A successful post adds one item, which the next asserts find at index 0, with the
        // signed-in user's nickname as its author.
        waitFor("post") { c.adapter!!.itemCount == n + 1 }
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast())
        assertEquals("评论(${n + 1})", c.title())
        // The input is cleared after a successful post.
        assertEquals("", edit.text.toString())
        assertEquals(listOf("写得好", user.nickName), c.adapter!!.comments!![0].let { listOf(it.comment, it.from) })
        // The new comment (to no one) is bound to the row that showed the reply before.
        assertEquals("", row(c.list(), 0).findViewById<TextView>(R.id.text_to).text.toString())

        // The seed comment is found by its text, so the test does not depend on where it sits in
        // the list.
        val pos = c.adapter!!.comments!!.indexOfFirst { it.comment == "同去同去！" }
        val seed = c.adapter!!.comments!![pos]
        // The buttons are taken once, before clicking; the same Button objects are checked again
        // after the rebind below.
        val (like, unlike) = row(c.list(), pos).let { it.findViewById<Button>(R.id.btn_like) to it.findViewById<Button>(R.id.btn_unlike) }
        val (votes, votesNot) = seed.commentVote to seed.commentVoteNot
        like.performClick()
        waitFor("vote") { !like.isEnabled }
        // A vote disables the button and bumps its own count: a comment with 5 votes then shows
        // "行(6)".
        assertEquals("行(${votes + 1})", like.text.toString())
        unlike.performClick()
        waitFor("vote against") { !unlike.isEnabled }
        assertEquals("不行(${votesNot + 1})", unlike.text.toString())
        // The row, recycled for another comment, takes votes again.
        c.adapter!!.bindViewHolder(c.list().findViewHolderForAdapterPosition(pos) as CommentAdapter.ViewHolder, 0)
        assertTrue(like.isEnabled && unlike.isEnabled)

        // Tapping a row shows a CommentDialogFragment tagged "comment"; idling the looper lets
        // that fragment transaction commit before the lookup.
        row(c.list(), pos).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = c.supportFragmentManager.findFragmentByTag("comment") as CommentDialogFragment
        val reply = dialog.view!!.findViewById<EditText>(R.id.editText)
        assertEquals("回复 ${seed.from}", reply.hint.toString())
        send(reply, "一起去")
        // A reply adds a second item (n + 2), and the dialog must be gone from the fragment
        // manager.
        waitFor("reply") { c.adapter!!.itemCount == n + 2 && c.supportFragmentManager.findFragmentByTag("comment") == null }
        // The reply is addressed to the seed comment's author.
        assertEquals(listOf("一起去", seed.from), c.adapter!!.comments!![0].let { listOf(it.comment, it.to) })
    }

    @Test
    fun emptyListAndPostingRules() {
        // Article 100 is expected to have no comments, which shows the empty text and "评论(0)".
        val screen = Robolectric.buildActivity(CommentActivity::class.java, Intent(app, CommentActivity::class.java)
                .putExtra("articleId", 100).putExtra("articleTitle", "t")).setup()
        val c = screen.get()
        assertEquals(0, c.loaded().size)
        assertEquals("评论(0)", c.title())
        assertEquals(View.VISIBLE, c.findViewById<View>(R.id.emptyText).visibility)
        val edit = c.findViewById<EditText>(R.id.editText)

        send(edit, "你好")
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        // Sending while signed out shows an alert instead of posting; its positive button starts
        // LoginActivity.
        assertEquals("登录后才能发表评论", shadowOf(alert).message)
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LoginActivity::class.java.name, shadowOf(c).nextStartedActivity.component!!.className)

        val user = signIn(app)
        // Once signed in, empty text only shows a toast.
        send(edit, "")
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast())

        // The token is revoked by a log-out elsewhere: the server answers 110.
        val t = System.currentTimeMillis() / 1000
        // Logs out on the server only, so the app's stored token is now rejected.
        app.viceAppApi!!.logout((user.token + t).md5(), user.userID, t).toBlocking().first()
        send(edit, "你好")
        // The server's 110 answer must show the re-login toast, clear app.userInfo, and add
        // nothing to the list.
        waitFor("code 110") { ShadowToast.getTextOfLatestToast() == "登录信息有误，请重新登录" }
        assertNull(app.userInfo)
        assertEquals(0, c.adapter!!.itemCount)

        // The API is wrapped by failing with "getArticleComments"; the refresh spinner must still
        // stop after the error.
        app.viceAppApi = failing(app.viceAppApi!!, "getArticleComments")
        val refresh = c.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        pullToRefresh(refresh)
        waitFor("failed refresh stops") { !refresh.isRefreshing }
        // Nothing holds the focus when the screen is left.
        c.findViewById<View>(R.id.editText).isFocusable = false
        assertNull(c.currentFocus)
        // Pausing with no focused view is the last step.
        screen.pause()
    }

    @Test
    fun replyWithRevokedTokenLogsOut() {
        val user = signIn(app)
        val c = Robolectric.buildActivity(CommentActivity::class.java, Intent(app, CommentActivity::class.java)
                .putExtra("articleId", 1).putExtra("articleTitle", "t")).setup().get()
        c.loaded()
        row(c.list(), 0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = c.supportFragmentManager.findFragmentByTag("comment") as CommentDialogFragment
        val t = System.currentTimeMillis() / 1000
        // Same server-side revocation, but the send goes through the reply dialog, so that path
        // must log out too.
        app.viceAppApi!!.logout((user.token + t).md5(), user.userID, t).toBlocking().first()
        send(dialog.view!!.findViewById(R.id.editText), "一起去")
        waitFor("code 110 logs out") { app.userInfo == null }
    }
}
