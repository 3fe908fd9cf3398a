/*
 * Checks the 我 tab's favourites page as the user and server change. Signed out, the header shows
 * the login prompt and opens LoginActivity; signed in, it shows the nickname and opens the
 * profile. The list picks up favourites added on the server after sign-in and after a pause and
 * resume. A row opens the detail screen that matches its article type, and unfavouriting on a
 * detail screen removes the row. addOnServer signs its request like the other tests, with md5 of
 * the token and current seconds, and opened reads the started class name and articleId from the
 * application's shadow.
 */
package asia.digitalcreative.vice.my

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import asia.digitalcreative.vice.MainActivity
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.TabMyFragment
import asia.digitalcreative.vice.ViceTestRunner
import asia.digitalcreative.vice.article.ArticleDetailActivity
import asia.digitalcreative.vice.article.PictureArticleDetailActivity
import asia.digitalcreative.vice.article.app
import asia.digitalcreative.vice.article.openArticle
import asia.digitalcreative.vice.article.row
import asia.digitalcreative.vice.data.Article
import asia.digitalcreative.vice.data.UserInfo
import asia.digitalcreative.vice.extension.md5
import asia.digitalcreative.vice.my.adapter.FavArticleAdapter
import asia.digitalcreative.vice.signIn
import asia.digitalcreative.vice.user.LoginActivity
import asia.digitalcreative.vice.user.UserProfileActivity
import asia.digitalcreative.vice.util.PreferencesUtils
import asia.digitalcreative.vice.waitFor
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(ViceTestRunner::class)
class MyFavoriteTest {
    /** A favourite saved from another device. */
    private fun addOnServer(user: UserInfo, id: Int, type: String) {
        val t = System.currentTimeMillis() / 1000
        app.viceAppApi!!.addFavourite((user.token + t).md5(), user.userID, t, id,
                Gson().toJson(Article(articleId = id, articleTitle = "收藏$id", articleType = type))).toBlocking().first()
    }

    /**
     * Returns the started class name paired with articleId, which is -1 when the extra is absent.
     */
    private fun opened() = shadowOf(app).nextStartedActivity.let { it.component!!.className to it.getIntExtra("articleId", -1) }

    @Test
    fun headerAndFavouritesFollowTheUserAndServer() {
        // The home page's preview dialog was seen lately, so none shows over the 我 tab.
        PreferencesUtils.setPreference(app, "forShow1", System.currentTimeMillis())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Tab 4 is chosen, and idling the looper commits the fragments before the tab is looked up
        // by its tag.
        main.get().tabHost.currentTab = 4
        shadowOf(Looper.getMainLooper()).idle()
        val tab = main.get().supportFragmentManager.findFragmentByTag("我") as TabMyFragment
        // single() requires exactly one MyFavoriteFragment among the tab's children.
        val page = tab.childFragmentManager.fragments.filterIsInstance<MyFavoriteFragment>().single()
        val name = page.view!!.findViewById<TextView>(R.id.text_name)
        val list = page.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // ids is a lambda, so each call reads the adapter's current items.
        val ids = { (list.adapter as FavArticleAdapter).let { a -> (0 until a.itemCount).map { a.getItem(it)!!.articleId } } }
        assertEquals("马上登录", name.text.toString())
        name.performClick()
        assertEquals(LoginActivity::class.java.name, opened().first)

        val user = signIn(app)
        addOnServer(user, 22, "图片文章")
        // Advances the main looper by 200 ms, so any work posted with a delay up to that long has
        // run before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        waitFor("server favourites") { 22 in ids() }
        assertEquals(user.nickName, name.text.toString())
        name.performClick()
        assertEquals(UserProfileActivity::class.java.name, opened().first)
        row(list, ids().indexOf(22)).performClick()
        // A favourite saved with type "图片文章" opens the picture detail screen with its id.
        assertEquals(PictureArticleDetailActivity::class.java.name to 22, opened())

        addOnServer(user, 9, "视频文章")
        // Pausing and resuming the main screen must reload favourites from the server.
        main.pause().resume()
        waitFor("favourites on resume") { 9 in ids() }
        row(list, ids().indexOf(9)).performClick()
        // Type "视频文章" opens the plain ArticleDetailActivity.
        assertEquals(ArticleDetailActivity::class.java.name to 9, opened())

        // Removed on a detail screen: the row goes.
        val detail = openArticle(ArticleDetailActivity::class.java, 9)
        // Article 9 is already a favourite, so this click removes it, and the list must drop the
        // row without a resume.
        detail.findViewById<android.view.View>(R.id.btn_favorite).performClick()
        waitFor("row removed") { 9 !in ids() }
    }
}
