/*
 * Checks that favouriting an article selects the button, writes a local Realm FavArticle row, and
 * adds the id to the server's favourite list, on both the plain and the picture detail screen; a
 * second tap undoes all three. The stored probe reads the local side and the serverFavourites
 * probe reads the server side, so each step can be checked against both. The first test runs in
 * order: add on the plain screen, then add, reopen and remove on the picture screen, and finally
 * remove on the first activity, which is still alive. The second test swaps in an API whose detail
 * call never answers, so taps happen before any detail exists.
 */
package asia.digitalcreative.vice.article

import android.app.Activity
import android.os.Looper
import android.view.View
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.ViceTestRunner
import asia.digitalcreative.vice.api.ViceApi
import asia.digitalcreative.vice.data.ArticleDetail
import asia.digitalcreative.vice.data.UserInfo
import asia.digitalcreative.vice.db.FavArticle
import asia.digitalcreative.vice.signIn
import asia.digitalcreative.vice.waitFor
import io.realm.Realm
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import rx.Observable

/**
 * Opens the default Realm, looks for a FavArticle with this articleId, and closes the instance in
 * also only after the answer is computed, so no call leaves an instance open.
 */
fun stored(id: Int) = Realm.getDefaultInstance().let { (it.where(FavArticle::class.java).equalTo("articleId", id).findFirst() != null).also { _ -> it.close() } }

/**
 * Blocks on the first emission of getFavourite and maps each entry to its article id; a null data
 * list fails here through the !!, not as an empty list.
 */
fun serverFavourites(user: UserInfo) =
        app.viceAppApi!!.getFavourite(user.userID).toBlocking().first().data!!.map { it.articleDetail.articleId }

@RunWith(ViceTestRunner::class)
class FavouriteTest {
    private fun favourite(a: Activity) = a.findViewById<View>(R.id.btn_favorite)

    @Test
    fun favouriteIsStoredAndSentSignedFromBothScreens() {
        val user = signIn(app)
        val a = openArticle(ArticleDetailActivity::class.java, 3)
        waitFor("detail") { a.articleDetail != null }
        // Article 3 starts unfavourited; one click must select the button and store the row at
        // once, while the server copy is only awaited afterwards.
        assertFalse(favourite(a).isSelected)
        favourite(a).performClick()
        assertTrue(favourite(a).isSelected && stored(3))
        waitFor("addFavourite") { 3 in serverFavourites(user) }

        val p = openArticle(PictureArticleDetailActivity::class.java, 21)
        waitFor("picture detail") { p.articleDetail != null }
        favourite(p).performClick()
        waitFor("addFavourite") { 21 in serverFavourites(user) }
        // A fresh activity for article 21 must already show it selected, so the state comes from
        // stored data and not from the earlier screen's view.
        val again = openArticle(PictureArticleDetailActivity::class.java, 21)
        assertTrue(favourite(again).isSelected)
        favourite(again).performClick()
        assertFalse(favourite(again).isSelected || stored(21))
        waitFor("delFavourite") { 21 !in serverFavourites(user) }

        // The first activity, still open after other screens changed favourites, toggles off from
        // its own selected state and clears both copies.
        favourite(a).performClick()
        assertFalse(favourite(a).isSelected || stored(3))
        waitFor("delFavourite") { 3 !in serverFavourites(user) }
    }

    @Test
    fun favouriteTappedBeforeTheDetailArrivesStaysOnTheDevice() {
        // A slow network: the detail has not arrived yet.
        val api = app.viceApi!!
        // Kotlin delegation sends every ViceApi call to the real api except getArticleDetail,
        // which never emits, so articleDetail stays null on both screens.
        app.viceApi = object : ViceApi by api {
            override fun getArticleDetail(articleId: Int?) = Observable.never<ArticleDetail>()
        }
        val a = openArticle(ArticleDetailActivity::class.java, 4)
        favourite(a).performClick()
        assertTrue(favourite(a).isSelected && stored(4))
        val p = openArticle(PictureArticleDetailActivity::class.java, 22)
        favourite(p).performClick()
        assertTrue(favourite(p).isSelected && stored(22))
        // Runs everything queued on the main looper, so any server request the taps scheduled
        // would have been made before the server is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Article 4 is stored locally but must be absent from the server's list.
        assertFalse(4 in serverFavourites(signIn(app)))
    }
}
