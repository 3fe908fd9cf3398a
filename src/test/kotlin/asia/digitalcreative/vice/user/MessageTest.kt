/*
 * Tests MessageActivity as reached from the left title-bar button of the 首页 tab. openMessages
 * clicks that button, checks that the started intent targets MessageActivity, and builds the
 * activity from that same intent. Signed in, the list shows received comments, and tapping a row
 * starts ArticleDetailActivity for that comment's article. Signed out, opening the screen starts
 * LoginActivity instead.
 */
package asia.digitalcreative.vice.user

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.MainActivity
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.ViceTestRunner
import asia.digitalcreative.vice.article.ArticleDetailActivity
import asia.digitalcreative.vice.signIn
import asia.digitalcreative.vice.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(ViceTestRunner::class)
class MessageTest {
    private val app = RuntimeEnvironment.getApplication() as App

    /** The home tab's title bar message button. */
    private fun openMessages(): MessageActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("首页 tab") { main.supportFragmentManager.findFragmentByTag("首页")?.view != null }
        main.supportFragmentManager.findFragmentByTag("首页")!!.view!!.findViewById<View>(R.id.imgBtn_left).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(MessageActivity::class.java.name, intent.component!!.className)
        // Robolectric only records started activities, so the captured intent is built by hand to
        // get the real MessageActivity.
        return Robolectric.buildActivity(MessageActivity::class.java, intent).setup().get()
    }

    @Test
    fun receivedCommentsOpenTheirArticle() {
        signIn(app)
        val messages = openMessages()
        val list = messages.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("received comments") { list.childCount > 0 }
        // The adapter's comment list is compared with the first row shown.
        val comments = messages.adapter!!.comments!!
        // The server's data for the signed-in user must contain this comment.
        assertTrue(comments.any { it.from == "噪音青年" && it.comment == "同去同去！" })
        val row = list.getChildAt(0)
        assertEquals(comments[0].comment, row.findViewById<TextView>(R.id.text_comment).text.toString())
        row.performClick()
        val article = shadowOf(messages).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, article.component!!.className)
        // A default of -1 makes a missing articleId extra fail the check.
        assertEquals(comments[0].articleID, article.getIntExtra("articleId", -1))
    }

    @Test
    fun loggedOutOpensLogin() {
        val messages = openMessages()
        // Signed out, the login screen is started while MessageActivity is being set up, with no
        // tap needed.
        assertEquals(LoginActivity::class.java.name, shadowOf(messages).nextStartedActivity.component!!.className)
    }
}
