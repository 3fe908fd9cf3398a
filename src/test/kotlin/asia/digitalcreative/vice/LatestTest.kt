/*
 * Exercises the home tab's 最新 page against the test server's fixed data. latest() starts
 * MainActivity and waits until the page has rows. The first test covers the article lists, the
 * banner and its dots, the subject rows, paging, refresh, and how late or failing answers are
 * handled. The second adds a shadow accelerometer to check the foreshow dialog and the once-a-day
 * shake, and the third checks that the foreshow dialog still appears after leaving the tab.
 * opened() reads the intent each click started.
 */
package asia.digitalcreative.vice

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.os.Vibrator
import android.support.v4.widget.NestedScrollView
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import asia.digitalcreative.vice.api.ViceApi
import asia.digitalcreative.vice.api.ViceAppApi
import asia.digitalcreative.vice.article.ArticleDetailActivity
import asia.digitalcreative.vice.data.Article
import asia.digitalcreative.vice.found.ArticleListActivity
import asia.digitalcreative.vice.home.ForShowDialogFragment
import asia.digitalcreative.vice.home.LatestFragment
import asia.digitalcreative.vice.home.ShakeDialogFragment
import asia.digitalcreative.vice.home.latest.banner.CycleViewFragment
import asia.digitalcreative.vice.util.PreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import rx.subjects.PublishSubject
import java.time.Duration

@RunWith(ViceTestRunner::class)
class LatestTest {
    private val app = RuntimeEnvironment.getApplication() as App

    /** Starts MainActivity and waits for the 最新 page's home-page data. */
    private fun latest(): Pair<MainActivity, LatestFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var latest: LatestFragment? = null
        // Searched again on each poll because the pager adds its pages after setup; the wait ends
        // only once the latest list has rows.
        waitFor("latest feed") {
            latest = main.supportFragmentManager.findFragmentById(R.id.realTabContent)?.childFragmentManager
                    ?.fragments?.filterIsInstance<LatestFragment>()?.firstOrNull()
            (latest?.latestArticleAdapter?.itemCount ?: 0) > 0
        }
        return main to latest!!
    }

    /**
     * Robolectric removes the intent it returns, so each click pairs with exactly one call.
     */
    private fun opened(main: MainActivity) = shadowOf(main).nextStartedActivity

    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView

    @Test
    fun latestFeedBannerSubjectsPagingAndRefresh() {
        val (main, latest) = latest()
        val view = latest.view!!
        // The server's fixed data: 10 latest, 8 popular and 14 on the first page of all articles.
        assertEquals(10, latest.latestArticleAdapter!!.itemCount)
        assertEquals(8, latest.popularArticleAdapter!!.itemCount)
        waitFor("first page of all") { latest.allArticleAdapter!!.itemCount == 14 }

        val banner = latest.childFragmentManager.findFragmentById(R.id.circle_img) as CycleViewFragment
        val dots = banner.view!!.findViewById<LinearLayout>(R.id.layout_viewpager_indicator)
        // Three banner pages give three dots.
        assertEquals(3, banner.viewPager!!.adapter!!.count)
        assertEquals(3, dots.childCount)
        fun dot(i: Int) = shadowOf(dots.getChildAt(i).findViewById<View>(R.id.image_indicator).background).createdFromResId
        banner.viewPager!!.currentItem = 1
        // On page 1 only the middle dot uses the selected drawable.
        assertEquals(listOf(R.drawable.dot_home_banner_unselect, R.drawable.dot_home_banner_select,
                R.drawable.dot_home_banner_unselect), (0..2).map { dot(it) })
        banner.viewPager!!.getChildAt(0).performClick()
        assertEquals(ArticleDetailActivity::class.java.name, opened(main).component!!.className)

        for (list in listOf(R.id.recyclerViewHomePage, R.id.recyclerViewPopular)) {
            view.findViewById<RecyclerView>(list).row(0).performClick()
            // takeIf picks the expected id: the latest list's first article for the first list,
            // otherwise the popular list's.
            assertEquals(latest.latestArticleAdapter!!.articles!![0].articleId.takeIf { list == R.id.recyclerViewHomePage }
                    ?: latest.popularArticleAdapter!!.articles!![0].articleId, opened(main).getIntExtra("articleId", 0))
        }
        val subjects = view.findViewById<RecyclerView>(R.id.recyclerViewTopic)
        assertEquals(View.VISIBLE, subjects.visibility)
        subjects.row(0).performClick()
        // Subject rows open three kinds of target: an article (id 5), an article list whose
        // category JSON holds id 4, and a plain view intent.
        opened(main).let { assertEquals(ArticleDetailActivity::class.java.name, it.component!!.className); assertEquals(5, it.getIntExtra("articleId", 0)) }
        subjects.row(1).performClick()
        opened(main).let { assertEquals(ArticleListActivity::class.java.name, it.component!!.className); assertTrue(it.getStringExtra("category")!!.contains("\"id\":4")) }
        subjects.row(2).performClick()
        assertEquals(Intent.ACTION_VIEW, opened(main).action)

        val scroll = view.findViewById<NestedScrollView>(R.id.nestedScrollView)
        // The last child of the scroll content is the footer holding the loading spinner.
        val footer = (scroll.getChildAt(0) as LinearLayout).let { it.getChildAt(it.childCount - 1) }
        assertTrue(footer.findViewById<View>(R.id.pb_loading) != null)
        // Reaching the bottom loads the next page: 14 + 10 = 24.
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        waitFor("second page") { latest.allArticleAdapter!!.itemCount == 24 }

        scroll.scrollTo(0, 0)
        val refresh = view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        pullToRefresh(refresh)
        // A refresh empties the list at once, before the reload arrives.
        assertEquals(0, latest.allArticleAdapter!!.itemCount)
        waitFor("refreshed") { latest.allArticleAdapter!!.itemCount == 14 && !refresh.isRefreshing }

        // A home-page answer other than 200 still stops the spinner.
        val api = app.viceAppApi!!
        // Every home-page answer is rewritten to code 500.
        app.viceAppApi = object : ViceAppApi by api { override fun getHomePageData() = api.getHomePageData().map { it.copy(code = 500) } }
        pullToRefresh(refresh)
        waitFor("spinner stopped") { !refresh.isRefreshing }

        // Shorter, then no banner data: the pager and its dots follow.
        banner.viewPager!!.currentItem = 2
        // Shrinking the banner while on page 2, then clearing it, must not throw; no assertion
        // follows.
        banner.setData(latest.latestArticleAdapter!!.articles!!.take(2), null)
        banner.viewPager!!.currentItem = 1
        banner.setData(null, null)
        // Measuring with no banner data checks that the pager copes with an empty adapter.
        banner.viewPager!!.measure(0, 0)

        // A refresh drops a page still on its way.
        val held = PublishSubject.create<List<Article>>()
        val viceApi = app.viceApi!!
        // Pages after 0 come from the held subject, which emits only when told.
        app.viceApi = object : ViceApi by viceApi { override fun getAllArticles(page: Int) = if (page > 0) held else viceApi.getAllArticles(page) }
        app.viceAppApi = api
        latest.onLoadMore()
        // The page request is subscribed but unanswered.
        waitFor("page on its way") { held.hasObservers() }
        pullToRefresh(refresh)
        waitFor("refreshed again") { latest.allArticleAdapter!!.itemCount == 14 && !refresh.isRefreshing }
        // The late page arrives after the refresh and must not be added: the count stays 14.
        held.onNext(viceApi.getAllArticles(1).toBlocking().first())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(14, latest.allArticleAdapter!!.itemCount)
    }

    @Test
    fun foreshowEverySixHoursAndShakeOnceADay() {
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        // Without an accelerometer the page would have nothing to listen to.
        shadowOf(sensors).addSensor(accelerometer)

        val (main, latest) = latest()
        waitFor("foreshow dialog") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); main.supportFragmentManager.findFragmentByTag("dialog") is ForShowDialogFragment }
        // Showing the dialog stored its time in "forShow1" within the last minute.
        assertTrue(System.currentTimeMillis() - PreferencesUtils.getPreferenceLong(app, "forShow1", 0) < 60000)
        (main.supportFragmentManager.findFragmentByTag("dialog") as ForShowDialogFragment).dismiss()

        val shakeImage = latest.view!!.findViewById<View>(R.id.image_yy)
        assertEquals(View.VISIBLE, shakeImage.visibility)
        assertTrue(shadowOf(sensors).hasListener(latest))
        // Gravity alone on z is not a shake: the listener stays.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0f, 0f, 9.8f)).build())
        assertTrue(shadowOf(sensors).hasListener(latest))
        // Adding 25 on y counts as a shake: the phone vibrates, listening stops and the shake
        // image hides.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0f, 25f, 9.8f)).build())
        assertTrue(shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).isVibrating)
        assertFalse(shadowOf(sensors).hasListener(latest))
        assertEquals(View.GONE, shakeImage.visibility)
        waitFor("shake dialog") { latest.fragmentManager.findFragmentByTag("dialog") is ShakeDialogFragment }
        val shake = latest.fragmentManager.findFragmentByTag("dialog") as ShakeDialogFragment
        shake.view!!.findViewById<View>(R.id.btnOK).performClick()
        // Confirming the shake dialog opens article 9.
        opened(main).let { assertEquals(ArticleDetailActivity::class.java.name, it.component!!.className); assertEquals(9, it.getIntExtra("articleId", 0)) }

        // Within 6 hours and on the day of the shake: neither shows again.
        val (againMain, again) = latest()
        // Half a second is enough for either dialog to have appeared if it were going to.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertNull(againMain.supportFragmentManager.findFragmentByTag("dialog"))
        assertNull(again.fragmentManager.findFragmentByTag("dialog"))
        assertEquals(View.GONE, again.view!!.findViewById<View>(R.id.image_yy).visibility)
        assertFalse(shadowOf(sensors).hasListener(again))
    }

    @Test
    fun foreshowStillShowsAfterTheTabIsLeft() {
        val (main, _) = latest()
        // Tab 2 leaves the home tab; the dialog is still found on the activity's fragment manager.
        main.tabHost.currentTab = 2
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(main.supportFragmentManager.findFragmentByTag("dialog") is ForShowDialogFragment)
    }
}
