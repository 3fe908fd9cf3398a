/*
 * Robolectric tests of the subscription page (订阅管理) reached through MainActivity's 我 tab.
 * subscribePage drives the UI to that page and returns its fragment. serverAlbums and unsubscribe
 * call the app's API directly, so the tests can check and reset what the server holds. Each of
 * those calls is signed with an md5 of the user's token followed by the current time in seconds.
 * The add-and-delete test first unsubscribes from every offered album so the page starts empty,
 * and removes the last remaining one at the end.
 */
package asia.digitalcreative.vice.my

import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.MainActivity
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.data.UserInfo
import asia.digitalcreative.vice.extension.md5
import asia.digitalcreative.vice.signIn
import asia.digitalcreative.vice.user.LoginActivity
import asia.digitalcreative.vice.util.PreferencesUtils
import asia.digitalcreative.vice.ViceTestRunner
import asia.digitalcreative.vice.waitFor
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(ViceTestRunner::class)
class MySubscribeTest {
    /**
     * The Robolectric application is cast to App so its viceAppApi and preferences can be reached
     * directly.
     */
    private val app = RuntimeEnvironment.getApplication() as App

    /** 我 tab, then its 订阅管理 page. */
    private fun subscribePage(): MySubscribeFragment {
        PreferencesUtils.setPreference(app, "forShow1", System.currentTimeMillis()) // foreshow seen
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Index 4 selects the 我 tab. Its fragment is then looked up by tag, and waitFor polls
        // until that fragment has a view.
        main.tabHost.currentTab = 4
        waitFor("我 tab") { main.supportFragmentManager.findFragmentByTag("我")?.view != null }
        val tab = main.supportFragmentManager.findFragmentByTag("我")!!
        // Page 1 of the tab's ViewPager holds MySubscribeFragment. single() below fails if the
        // child fragment manager holds none or more than one.
        tab.view!!.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        waitFor("订阅管理") { tab.childFragmentManager.fragments.any { it is MySubscribeFragment && it.view != null } }
        return tab.childFragmentManager.fragments.filterIsInstance<MySubscribeFragment>().single()
    }

    private fun serverAlbums(user: UserInfo): List<String> {
        // The time is in seconds, and the same value goes into the signature and into the time
        // parameter.
        val time = System.currentTimeMillis() / 1000
        // With token "abc" and time 100, the signature is the md5 of "abc100". The result is the
        // subscribed album IDs in the order the server lists them.
        return app.viceAppApi!!.getUserSubscribeDetail("${user.token}$time".md5(), time, user.userID)
                .toBlocking().first().data!!.map { it.subscribeID }
    }

    private fun unsubscribe(user: UserInfo, ids: List<String>) {
        val time = System.currentTimeMillis() / 1000
        // The IDs are joined with commas, so ["3", "5"] is sent as "3,5". Unlike
        // getUserSubscribeDetail, userID comes before time in this call.
        app.viceAppApi!!.delUserSubscribe("${user.token}$time".md5(), user.userID, time, ids.joinToString(","))
                .toBlocking().first()
    }

    @Test
    fun loggedOutShowsLoginButton() {
        val page = subscribePage().view!!
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.notLogin).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.btn_edit).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.recyclerView).visibility)
        page.findViewById<View>(R.id.btn_login).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun addAlbumsInDialogThenDeleteInEditMode() {
        val user = signIn(app)
        // Every album the server offers is fetched and then unsubscribed, so the page opens with
        // an empty list whatever earlier runs left behind.
        val albums = app.viceAppApi!!.getSubscribeData().toBlocking().first().data!!
        unsubscribe(user, albums.map { it.subscribeID })
        val fragment = subscribePage()
        val page = fragment.view!!
        val add = page.findViewById<View>(R.id.image_add)
        waitFor("the add button of an empty list") { add.visibility == View.VISIBLE }

        add.performClick()
        waitFor("dialog") { fragment.fragmentManager!!.findFragmentByTag("subscribe")?.view != null }
        val dialog = fragment.fragmentManager!!.findFragmentByTag("subscribe") as SubscribeDialogFragment
        val choices = dialog.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // At least two rows must be laid out, because the first two are picked.
        waitFor("albums to pick") { choices.childCount >= 2 }
        choices.getChildAt(0).performClick()
        choices.getChildAt(1).performClick()
        dialog.view!!.findViewById<View>(R.id.btn_ok).performClick()

        val grid = page.findViewById<RecyclerView>(R.id.recyclerView)
        // A count of 3 means the two picked albums plus the trailing add tile.
        waitFor("two albums and the add tile") { grid.adapter!!.itemCount == 3 }
        assertFalse(dialog.isAdded)
        // The server must hold exactly the first two offered albums, in the order they were
        // picked.
        assertEquals(albums.take(2).map { it.subscribeID }, serverAlbums(user))
        assertEquals(albums.take(2).map { it.title }, fragment.subscribeInfos!!.map { it.title })

        // the trailing add tile opens the dialog again; OK with nothing picked only closes it
        waitFor("add tile") { grid.findViewHolderForAdapterPosition(2) != null }
        grid.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // The poll requires a different instance from the first dialog, so a lingering fragment
        // under the same tag is not mistaken for the new one.
        waitFor("dialog again") { fragment.fragmentManager!!.findFragmentByTag("subscribe").let { it != null && it !== dialog && it.view != null } }
        val again = fragment.fragmentManager!!.findFragmentByTag("subscribe") as SubscribeDialogFragment
        again.view!!.findViewById<View>(R.id.btn_ok).performClick()
        // Idling the main looper lets the dismissal run before isAdded is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(again.isAdded)
        // Confirming with nothing picked must leave the server list unchanged.
        assertEquals(albums.take(2).map { it.subscribeID }, serverAlbums(user))

        val edit = page.findViewById<Button>(R.id.btn_edit)
        edit.performClick()
        assertEquals("完成", edit.text.toString())
        // In edit mode the add tile is dropped, leaving only the two albums.
        assertEquals(2, grid.adapter!!.itemCount)
        waitFor("delete marks") { grid.findViewHolderForAdapterPosition(0) != null }
        val delete = grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.image_delete)
        assertEquals(View.VISIBLE, delete.visibility)
        delete.performClick()
        // The fragment's own list drops the album at once, while the server side is polled for
        // below.
        assertEquals(listOf(albums[1].subscribeID), fragment.subscribeInfos!!.map { it.subscribeID })
        waitFor("server deletes it") { serverAlbums(user) == listOf(albums[1].subscribeID) }
        // Removes the remaining subscription so the user is left with none.
        unsubscribe(user, listOf(albums[1].subscribeID))
    }
}
