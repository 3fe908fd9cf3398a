/*
 * Drives the home tab's subscription page through one long story: logged out, then picking albums,
 * then the result feed, then offline, then an expired login. Each stage is reached by changing
 * App.userInfo or App.viceAppApi and waiting for the fragment at R.id.frag to be replaced. A
 * wrapped API counts or fails chosen calls while the real one stays in api for restoring. Toasts
 * and the "subscribeIds" preference show what the page decided.
 */
package asia.digitalcreative.vice

import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import asia.digitalcreative.vice.api.ViceAppApi
import asia.digitalcreative.vice.event.ChangeFragmentEvent
import asia.digitalcreative.vice.extension.md5
import asia.digitalcreative.vice.home.subscribe.RequestLoginFragment
import asia.digitalcreative.vice.home.subscribe.SubscribeFragment
import asia.digitalcreative.vice.home.subscribe.SubscribeResultFragment
import asia.digitalcreative.vice.user.LoginActivity
import asia.digitalcreative.vice.util.PreferencesUtils
import kotlinx.android.synthetic.main.tab_home.*
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(ViceTestRunner::class)
class HomeSubscribeTest {
    private val app = RuntimeEnvironment.getApplication() as App

    /**
     * Advances the main looper's clock by ms and runs everything due by then.
     */
    private fun idle(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun loginThenSubscribeThenResultsAndExpiredLogin() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.findFragmentById(R.id.realTabContent) as TabHomeFragment
        // Page 1 of the home pager holds the subscription flow.
        home.viewPager.currentItem = 1
        // Looked up afresh each time because the fragment at R.id.frag is replaced as the state
        // changes.
        fun child(): Fragment? = home.childFragmentManager.findFragmentById(R.id.frag)
        waitFor("login page") { child() is RequestLoginFragment }
        child()!!.view!!.findViewById<View>(R.id.btn_login).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // The seed account starts with no subscriptions.
        val user = signIn(app)
        val time = System.currentTimeMillis() / 1000
        // Deleting all four ids makes sure the pick page shows rather than the results; toBlocking
        // waits for the server.
        app.viceAppApi!!.delUserSubscribe((user.token + time).md5(), user.userID, time, "1,2,3,4").toBlocking().first()
        idle()
        waitFor("subscribe page") { (child() as? SubscribeFragment)?.adapter?.itemCount == 4 }
        val pick = child()!!.view!!
        pick.findViewById<View>(R.id.btn_ok).performClick()
        // Confirming with nothing picked only shows a toast.
        assertEquals("请选择", ShadowToast.getTextOfLatestToast())
        val albums = pick.findViewById<RecyclerView>(R.id.recyclerView)
        albums.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Picking positions 0 and 2 is what later yields the stored "1, 3".
        albums.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val api = app.viceAppApi!!
        // With adding subscriptions failing, the page must show its failure toast and stay put.
        app.viceAppApi = failing(api, "addUserSubscribe")
        pick.findViewById<View>(R.id.btn_ok).performClick()
        waitFor("failure told") { ShadowToast.getTextOfLatestToast() == "订阅失败" }
        // The same view means the pick page was not replaced on failure.
        assertEquals(pick, child()!!.view)
        app.viceAppApi = api
        pick.findViewById<View>(R.id.btn_ok).performClick()

        // A results page holds 10 articles.
        waitFor("results") { ((child() as? SubscribeResultFragment)?.adapter?.itemCount ?: 0) == 10 }
        assertEquals("1, 3", PreferencesUtils.getStringPreference(app, "subscribeIds"))
        val result = child() as SubscribeResultFragment
        val list = result.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // The articles come only from the two picked channels.
        assertEquals(listOf("NOISEY", "i-D"), result.articles.map { it.articleChannel!! }.distinct().sorted())
        list.smoothScrollToPosition(9)
        // Scrolling to the last row loads the next page: 10 + 10 = 20.
        waitFor("second page") { idle(100); result.adapter!!.itemCount == 20 }
        val refresh = result.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        pullToRefresh(refresh)
        // A refresh drops back to the first page of 10.
        waitFor("refreshed") { result.adapter!!.itemCount == 10 }
        // Its view made again (tab left and shown): page 0 once.
        result.fragmentManager.beginTransaction().detach(result).commitNow()
        result.fragmentManager.beginTransaction().attach(result).commitNow()
        waitFor("page 0 again") { result.adapter!!.itemCount == 10 }

        // Offline, the subscriptions are asked for again after a pause, not at once and forever.
        var calls = 0
        val offline = failing(api, "getUserSubscribeDetail")
        // Delegation keeps every other call real and counts only the subscription lookups.
        app.viceAppApi = object : ViceAppApi by offline {
            override fun getUserSubscribeDetail(token: String, time: Long, userID: String) =
                    offline.getUserSubscribeDetail(token, time, userID).also { calls++ }
        }
        // Switching to page 1 makes the page ask for the subscriptions.
        EventBus.getDefault().post(ChangeFragmentEvent(1))
        val second = System.currentTimeMillis() + 1000
        waitFor("a second") { System.currentTimeMillis() > second }
        // One call in over a second means the failure waits before retrying instead of looping.
        assertEquals(1, calls)
        app.viceAppApi = api

        // A stale token answers 110: the user is logged out and the login page comes back.
        app.userInfo = user.copy(token = "stale")
        // Changing userInfo makes the page reload with the stale token.
        idle()
        waitFor("logged out") { child() is RequestLoginFragment }
        assertEquals("登录失效，请重新登录", ShadowToast.getTextOfLatestToast())
        // The expired answer also clears the stored user.
        assertNull(app.userInfo)
    }
}
