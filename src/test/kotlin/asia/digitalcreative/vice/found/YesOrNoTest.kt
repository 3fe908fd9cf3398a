/*
 * Tests the yes-or-no poll list and poll screen. The list pages inside a nested scroll view until
 * an empty page hides the loading footer. A vote tap marks the poll as voted before the server
 * answers, and the result shows one-decimal percentages, comments and a share. A failed first page
 * recovers on refresh. The last test covers the comment rules: login first, no empty text, and a
 * stale token logs out.
 */
package asia.digitalcreative.vice.found

import android.content.DialogInterface
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ProgressBar
import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.ViceTestRunner
import asia.digitalcreative.vice.article.comment.CommentAdapter
import asia.digitalcreative.vice.data.YesNo
import asia.digitalcreative.vice.failing
import asia.digitalcreative.vice.found.yesno.YesOrNoActivity
import asia.digitalcreative.vice.found.yesno.YesOrNoListActivity
import asia.digitalcreative.vice.pullToRefresh
import asia.digitalcreative.vice.signIn
import asia.digitalcreative.vice.user.LoginActivity
import asia.digitalcreative.vice.waitFor
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_yes_or_no.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CountDownLatch

@RunWith(ViceTestRunner::class)
class YesOrNoTest {
    /**
     * The application is read on each access and cast to App.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App

    @Test
    fun pollListOpensPollVoteShowsResultKeptAndShared() {
        val list = Robolectric.buildActivity(YesOrNoListActivity::class.java).setup().get()
        val grid = list.findViewById<RecyclerView>(R.id.recyclerView)
        val scroll = list.findViewById<View>(R.id.nestedScrollView)
        waitFor("polls") { grid.count() == 10 }
        // The grid sits inside nestedScrollView, so it is the scroll view that is swiped to load
        // more.
        scrollToEnd(scroll)
        waitFor("page 2") { grid.count() == 20 }
        scrollToEnd(scroll)
        // Pages of 10, 10 and 1 make 21 items; the next scroll brings an empty page.
        waitFor("last page") { grid.count() == 21 }
        // An empty page ends the list: the loading footer goes.
        scrollToEnd(scroll)
        waitFor("end") { list.findViewById<ProgressBar>(R.id.pb_loading).visibility == View.GONE }

        // Row 20 is the last poll; its intent carries the poll as JSON under "yesno".
        val intent = opened(list) { grid.row(20).performClick() }
        val poll = Gson().fromJson(intent.getStringExtra("yesno"), YesNo::class.java)
        val a = Robolectric.buildActivity(YesOrNoActivity::class.java, intent).setup().get()
        assertEquals(poll.viceYesOrNo, a.text_yes_no.text.toString())
        assertEquals(poll.viceComment, a.text_desc.text.toString())
        assertEquals(View.VISIBLE, a.vote_buttons.visibility)
        // The tap itself marks the poll as voted: opened again before any answer, it shows the result.
        val gate = CountDownLatch(1)
        // The same four-task latch as in FoundTest keeps the vote request from finishing, so a
        // second screen built in that window must already hide the vote buttons.
        repeat(4) { App.pool.execute { gate.await() } }
        val again = try {
            a.btn_yes.performClick()
            Robolectric.buildActivity(YesOrNoActivity::class.java, intent).setup().get()
                    .also { assertEquals(View.GONE, it.vote_buttons.visibility) }
        } finally {
            gate.countDown()
        }
        waitFor("result") { a.result_view.visibility == View.VISIBLE && a.text_yes_percentage.text.isNotEmpty() }
        assertEquals(View.GONE, a.vote_buttons.visibility)
        val counts = app.viceAppApi!!.getYesOrNoVoteDetailByID(poll.id).toBlocking().first().data!!
        // Yes is in tenths of a percent with integer division: yes 2 of 3 gives 666, shown as
        // "66.6%", and no is 1000 - 666 = 334, shown as "33.4%", so the two always add to 100.0%.
        val yes = counts.yes * 1000 / counts.total
        assertEquals("${yes / 10}.${yes % 10}%", a.text_yes_percentage.text.toString())
        assertEquals("${(1000 - yes) / 10}.${(1000 - yes) % 10}%", a.text_no_percentage.text.toString())
        // The comments shown must equal those in the vote detail the server returns for this poll.
        assertEquals(counts.comments, (a.recyclerView.adapter as CommentAdapter).comments)
        // The second screen also gets the result once the released request completes.
        waitFor("kept result") { again.result_view.visibility == View.VISIBLE && again.text_yes_percentage.text.endsWith("%") }

        again.imgbtn_right.performClick()
        // The share from the right title button must log a payload containing the poll's image
        // path.
        waitFor("shared") { ShadowLog.getLogsForTag("ShareSDK").any { it.msg.contains(poll.imagePath!!) } }
    }

    @Test
    fun listShownOnRefreshAfterFailedFirstPage() {
        val api = app.viceApi!!
        // failing wraps the list call, so the first page fails; a refresh must still stop the
        // spinner.
        app.viceApi = failing(api, "getYesOrNoList")
        val list = Robolectric.buildActivity(YesOrNoListActivity::class.java).setup().get()
        val refresh = list.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        pullToRefresh(refresh)
        waitFor("failed refresh stops") { !refresh.isRefreshing }
        // With the real API back, the next refresh must show the first 10 polls.
        app.viceApi = api
        pullToRefresh(refresh)
        waitFor("polls") { list.findViewById<RecyclerView>(R.id.recyclerView).count() == 10 }
    }

    @Test
    fun commentingNeedsLoginAndABadTokenLogsOut() {
        // The poll is built directly with id 502, not taken from the list.
        val poll = YesNo(502, "", "上班穿拖鞋，行不行？", "")
        val a = Robolectric.buildActivity(YesOrNoActivity::class.java,
                Intent().putExtra("yesno", Gson().toJson(poll))).setup().get()
        fun send(text: String) {
            a.editText.setText(text)
            a.editText.onEditorAction(EditorInfo.IME_ACTION_SEND)
            waitFor { true }
        }
        send("好")
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { true }
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        val user = signIn(app)
        send("")
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast())
        send("穿拖鞋很舒服")
        waitFor("posted") { ShadowToast.getTextOfLatestToast() == "评论成功" }
        assertEquals("", a.editText.text.toString())
        assertTrue((a.recyclerView.adapter as CommentAdapter).comments!!.any { it.comment == "穿拖鞋很舒服" })

        // Only the local token is changed, so the server rejects the next comment; the re-login
        // toast must show and the user must be cleared.
        app.userInfo = user.copy(token = "stale")
        send("再来一条")
        waitFor("logged out") { ShadowToast.getTextOfLatestToast() == "登录信息有误，请重新登录" }
        assertNull(app.userInfo)
    }
}
