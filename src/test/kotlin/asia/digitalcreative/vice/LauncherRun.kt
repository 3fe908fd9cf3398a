/*
 * Walks the app's screens in order and prints each one's visible text. It starts LaunchActivity
 * and waits until the splash data is stored. It then follows the chain of started Intents. Each
 * recorded Intent is built into its own activity, which waits for content and prints its texts.
 * The walk stops when a screen starts nothing further.
 */
package asia.digitalcreative.vice

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import asia.digitalcreative.vice.util.PreferencesUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The start (README): runs the app from its launcher under Robolectric against the stand-in server
 * and prints what each screen shows. Not part of the test suite.
 */
@RunWith(ViceTestRunner::class)
class LauncherRun {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Prints the two server addresses that the system properties hold for this run.
        println("== App started; servers: ${System.getProperty("vice.api.url")} ${System.getProperty("vice.app.url")}")
        var controller: ActivityController<out Activity> = Robolectric.buildActivity(LaunchActivity::class.java).setup()
        waitFor("splash data") { PreferencesUtils.getStringPreference(app, "splash", "").isNotEmpty() }
        println("== LaunchActivity stored the splash data: " + PreferencesUtils.getStringPreference(app, "splash", ""))
        var next: Intent? = shadowOf(controller.get()).nextStartedActivity
        while (next != null) {
            // The class named in the Intent is built with that same Intent, so its extras reach
            // the new screen.
            controller = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<out Activity>, next).setup()
            val activity = controller.get()
            // More than eight visible texts counts as the screen having loaded; waitFor fails
            // after 5000 ms.
            waitFor("content", 5000) { texts(activity.window.decorView).size > 8 }
            // The half-second sleep and the single-pass waitFor let late answers arrive and run on
            // the main looper before printing.
            Thread.sleep(500)
            waitFor { true }
            println("== ${activity.javaClass.simpleName} shows:")
            texts(activity.window.decorView).forEach { println("   $it") }
            next = shadowOf(activity).nextStartedActivity
        }
    }

    /**
     * Collects, depth first, the non-blank text of every visible TextView, buttons included. A
     * hidden view hides its whole subtree.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
