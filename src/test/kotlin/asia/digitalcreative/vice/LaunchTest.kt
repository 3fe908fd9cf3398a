/*
 * Drives the launch flow of LaunchActivity, its stored splash data and LaunchSlideActivity against
 * the server at Running.server.baseUrl. Each test builds activities with launch() or
 * buildActivity, then reads through next() which Intent the activity's shadow recorded. The
 * "splash" preference is state that the tests share. The first test expects it empty, so that the
 * first launch fetches and stores it. The other tests write it with splash() before launching.
 * Timed parts are driven by idling the main looper for set durations.
 */
package asia.digitalcreative.vice

import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import asia.digitalcreative.vice.network.SplashData
import asia.digitalcreative.vice.util.PreferencesUtils
import com.github.lzyzsd.circleprogress.DonutProgress
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.server.Running
import java.time.Duration

@RunWith(ViceTestRunner::class)
class LaunchTest {
    private val app = RuntimeEnvironment.getApplication() as App

    /**
     * Every address in the splash JSON is joined onto this base with no separator, so it must end
     * with a slash.
     */
    private val url = Running.server.baseUrl

    /**
     * Serialises a SplashData like the one the app stores under "splash": the article link, the
     * count 3, the splash image, three slide images 1.png to 3.png, and the given type. The second
     * test checks where each type routes: "onepage" stays on the ad, "slider" opens the slides,
     * anything else goes to main.
     */
    private fun splash(type: String) = Gson().toJson(SplashData("${url}article/1.html", 3, "${url}img/splash.png",
            (1..3).map { "${url}img/slide/$it.png" }, type))

    /**
     * setup() runs create, start, resume and visible, so the activity has made its start-up
     * decisions by the time get() returns.
     */
    private fun launch() = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()

    /**
     * nextStartedActivity pops the recorded Intent, so each call consumes it and the next call
     * sees the following Intent or null. Only the class name is returned, or null when nothing was
     * started.
     */
    private fun next(activity: android.app.Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun firstStartStoresSplashAndOnepageCountsDownToMain() {
        // With no stored splash data, the first launch goes straight to MainActivity and fetches
        // the splash in the background.
        assertEquals(MainActivity::class.java.name, next(launch()))
        // The fetch answers asynchronously, so waitFor idles the looper until the preference holds
        // a non-empty string.
        waitFor("splash stored") { PreferencesUtils.getStringPreference(app, "splash").isNotEmpty() }
        assertEquals("onepage", Gson().fromJson(PreferencesUtils.getStringPreference(app, "splash"), SplashData::class.java).type)

        // A second launch finds the stored onepage data and stays on the ad screen without
        // starting anything.
        val ad = launch()
        assertNull(next(ad))
        waitFor("ad image") { ad.findViewById<ImageView>(R.id.image).drawable != null }
        val donut = ad.findViewById<DonutProgress>(R.id.donut_progress)
        // After 1600 ms of looper time the donut is about halfway, so the check takes the range
        // 40..60 rather than an exact value, and nothing has been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        assertTrue(donut.progress in 40..60)
        assertNull(next(ad))
        // Another 1600 ms, 3200 ms in total, ends the countdown: MainActivity is started and the
        // ad screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        assertEquals(MainActivity::class.java.name, next(ad))
        assertTrue(ad.isFinishing)
    }

    @Test
    fun donutTapSkipsAndOtherTypesRoute() {
        // Writing the preference before launch skips the fetch path and shows the ad at once.
        PreferencesUtils.setPreference(app, "splash", splash("onepage"))
        val ad = launch()
        // Tapping the ad image starts an Intent whose data is the article link from splash().
        // Reading it here consumes it, so next(ad) below sees only the donut's Intent.
        ad.findViewById<View>(R.id.image).performClick()
        assertEquals("${url}article/1.html", shadowOf(ad).nextStartedActivity.dataString)
        ad.findViewById<View>(R.id.donut_progress).performClick()
        assertEquals(MainActivity::class.java.name, next(ad))

        PreferencesUtils.setPreference(app, "splash", splash("slider"))
        assertEquals(LaunchSlideActivity::class.java.name, next(launch()))
        PreferencesUtils.setPreference(app, "splash", splash("other"))
        assertEquals(MainActivity::class.java.name, next(launch()))
    }

    @Test
    fun slidesDotsFollowPagerAndLastStartOpensMain() {
        // The splash answer may remove the preference before the slides start: the screen closes.
        assertTrue(Robolectric.buildActivity(LaunchSlideActivity::class.java).setup().get().isFinishing)
        // With slider data stored, the screen builds its pager from the three slide addresses.
        PreferencesUtils.setPreference(app, "splash", splash("slider"))
        val slides = Robolectric.buildActivity(LaunchSlideActivity::class.java).setup().get()
        val pager = slides.findViewById<ViewPager>(R.id.viewpager)
        val dots = slides.findViewById<RadioGroup>(R.id.radiogroup)
        // There is one page and one radio dot per slide address, and the first dot starts checked.
        assertEquals(3, pager.adapter!!.count)
        assertEquals(3, dots.childCount)
        assertTrue((dots.getChildAt(0) as RadioButton).isChecked)
        pager.currentItem = 2
        // Idling the main looper runs any work pending from the page change before the dot is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue((dots.getChildAt(2) as RadioButton).isChecked)
        (0 until pager.childCount).map { pager.getChildAt(it).findViewById<Button>(R.id.startBtn) }
                .single { it.visibility == View.VISIBLE }.performClick()
        // Among the pages the pager has created, only the last page shows its start button, and
        // clicking it opens MainActivity; single() fails if none or several are visible.
        assertEquals(MainActivity::class.java.name, next(slides))
    }
}
