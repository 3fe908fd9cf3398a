/*
 * Checks MainActivity: its five tabs with their fragments and colours, the offline alert, the
 * day/night event, pausing push through a preference, and the favourite sync at start for a
 * signed-in user. Pause state is read back from the "mipush" SharedPreferences file. Going offline
 * and online is simulated by changing the shadow ConnectivityManager's active network and
 * broadcasting CONNECTIVITY_ACTION. The favourite test reaches the server through the app's own
 * API and keeps local favourites in the default Realm.
 */
package asia.digitalcreative.vice

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.widget.TextView
import asia.digitalcreative.vice.data.Article
import asia.digitalcreative.vice.db.FavArticle
import asia.digitalcreative.vice.event.DayNightSwitchEvent
import asia.digitalcreative.vice.extension.md5
import asia.digitalcreative.vice.util.PreferencesUtils
import com.google.gson.Gson
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(ViceTestRunner::class)
class MainTabsTest {
    private val app = RuntimeEnvironment.getApplication() as App

    /**
     * Reads the "paused" flag kept in the "mipush" preferences file; when the flag is absent it
     * counts as not paused.
     */
    private fun mipushPaused() = app.getSharedPreferences("mipush", Context.MODE_PRIVATE).getBoolean("paused", false)

    @Test
    fun tabsSwitchFragmentsAndColoursOfflineAlertAndEvents() {
        PreferencesUtils.setPreference(app, "forShow1", System.currentTimeMillis())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertFalse(mipushPaused())
        assertNull(main.supportActionBar)
        val tabs = main.tabHost.tabWidget
        // Each tab indicator holds a TextView with id textview. The labels must come in this
        // order, and they match the fragment list below by index.
        val labels = (0 until tabs.childCount).map { tabs.getChildAt(it).findViewById<TextView>(R.id.textview).text.toString() }
        assertEquals(listOf("首页", "视频", "发现", "频道", "我"), labels)
        val fragments = listOf(TabHomeFragment::class.java, TabVideoFragment::class.java, TabFoundFragment::class.java,
                TabChannelFragment::class.java, TabMyFragment::class.java)
        for (i in 4 downTo 0) {
            main.tabHost.currentTab = i
            // For each tab, the fragment in realTabContent must become that tab's class. Only the
            // current tab's background is #161616; the others are #252525.
            waitFor("tab $i") { main.supportFragmentManager.findFragmentById(R.id.realTabContent)?.javaClass == fragments[i] }
            // The backgrounds are read as ColorDrawable, so the cast fails if the app sets any
            // other drawable.
            val colours = (0..4).map { (main.tabHost.tabWidget.getChildAt(it).background as ColorDrawable).color }
            assertEquals((0..4).map { Color.parseColor(if (it == i) "#161616" else "#252525") }, colours)
        }

        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val connectivity = shadowOf(manager)
        // The current network is kept so it can be restored. If Robolectric reports none, a
        // connected Wi-Fi NetworkInfo is made in its place.
        val online = manager.activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        // Removing the active network and broadcasting the change makes the app show an alert that
        // cannot be cancelled.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitFor("offline alert") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertFalse(shadowOf(alert).isCancelable)
        assertEquals("你掉线了", shadowOf(alert).title)
        connectivity.setActiveNetworkInfo(online ?: ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, true))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Restoring a network and broadcasting again must dismiss that same alert.
        waitFor("alert dismissed") { !alert.isShowing }

        // Posting DayNightSwitchEvent makes the activity recreate, so the old instance ends up
        // destroyed.
        EventBus.getDefault().post(DayNightSwitchEvent())
        waitFor("recreated") { main.isDestroyed }
    }

    @Test
    fun pushPrefPausesAndResumes() {
        // The push preference is read at start: false pauses push and true resumes it. Each build
        // runs a new activity.
        PreferencesUtils.setPreference(app, "push", false)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(mipushPaused())
        PreferencesUtils.setPreference(app, "push", true)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertFalse(mipushPaused())
    }

    @Test
    fun loggedInStartUploadsLocalAndStoresServerFavourites() {
        // signIn first waits out earlier requests, then logs in through the API and stores the
        // user on the app.
        val user = signIn(app)
        val api = app.viceAppApi!!
        // The add call is signed with the md5 of the token followed by the time in seconds, and
        // the same time is also passed on its own.
        val time = System.currentTimeMillis() / 1000
        // Article 7 exists only on the server and article 3 only in Realm, so each direction of
        // the sync is checked on its own.
        val serverOnly = Article().apply { articleId = 7; articleTitle = "server fav" }
        api.addFavourite((user.token + time).md5(), user.userID, time, 7, Gson().toJson(serverOnly)).toBlocking().first()
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction { it.createObject(FavArticle::class.java, 3).articleTitle = "local fav" }

        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Starting MainActivity must both store the server's favourite in Realm and upload the
        // local one. Both results arrive asynchronously, so each is polled.
        waitFor("server favourite stored locally") {
            realm.where(FavArticle::class.java).equalTo("articleId", 7).findFirst()?.articleTitle == "server fav"
        }
        waitFor("local favourite uploaded") {
            api.getFavourite(user.userID).toBlocking().first().data!!.any { it.articleDetail.articleTitle == "local fav" }
        }
        // The Realm instance opened above is closed after the checks.
        realm.close()
    }
}
