/*
 * Exercises two Cordova plugins, NotifyPlugin and Notification. Each is hosted in a bare activity
 * and called through execute with an action name and empty arguments. Enabling is checked through
 * the shadow AlarmManager's scheduled alarms, and disabling through their absence. check is judged
 * by the boolean that execute returns. Values a plugin reports go to the shared Callback, whose
 * answers are compared in order.
 */
package asia.digitalcreative.vice

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaInterfaceImpl
import org.apache.cordova.CordovaPlugin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The test plays the Cordova host: an activity, the framework's CordovaInterface, a callback. */
@RunWith(ViceTestRunner::class)
class NotifyPluginTest {
    private val app = RuntimeEnvironment.getApplication() as App
    /**
     * A getter, so each read returns the current list of scheduled alarms rather than a list taken
     * when the test was built.
     */
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
    private val callback = Callback()

    /**
     * Records only the String and Int success calls; every other callback method keeps its base
     * behaviour.
     */
    class Callback : CallbackContext("cb", null) {
        val answers = mutableListOf<Any>()
        override fun success(message: String) { answers += message }
        override fun success(message: Int) { answers += message }
    }

    /**
     * The given Intent becomes the host activity's Intent, which the plugin can read.
     * privateInitialize binds the plugin to that activity through CordovaInterfaceImpl, with a
     * null web view and null preferences.
     */
    private fun <P : CordovaPlugin> host(plugin: P, intent: Intent? = null): P {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java, intent).setup().get()
        plugin.privateInitialize(plugin.javaClass.simpleName, CordovaInterfaceImpl(activity), null, null)
        return plugin
    }

    /**
     * Every action gets the JSON text "[]" and the shared callback. The Boolean result tells
     * whether the plugin handled the action.
     */
    private fun CordovaPlugin.run(action: String) = execute(action, "[]", callback)

    @Test
    fun notifyPluginEnablesChecksAndDisablesAlarm() {
        val plugin = host(NotifyPlugin(), Intent().putExtra("articleID", "5"))
        val pref = app.getSharedPreferences("notify", Context.MODE_PRIVATE)
        assertFalse(plugin.run("check"))
        assertTrue(plugin.run("enable"))
        // Enabling schedules exactly one alarm that repeats every 15 minutes, whose PendingIntent
        // targets HasNotification. It also stores enabled=true in the notify preferences.
        val alarm = alarms.single()
        assertEquals(15 * 60 * 1000L, alarm.interval)
        assertEquals(HasNotification::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        assertTrue(pref.getBoolean("enabled", false))
        assertTrue(plugin.run("check"))
        assertTrue(plugin.run("version"))
        assertTrue(plugin.run("has"))
        // version reports the SDK level and has reports the host Intent's articleID extra, in that
        // order.
        assertEquals(listOf<Any>(Build.VERSION.SDK_INT, "5"), callback.answers)
        assertTrue(plugin.run("disable"))
        assertTrue(alarms.isEmpty())
        assertFalse(pref.getBoolean("enabled", true))
        assertFalse(plugin.run("check"))
        // An unknown action returns false.
        assertFalse(plugin.run("unknown"))
    }

    @Test
    fun notificationPluginEnablesChecksAndDisablesAlarm() {
        val plugin = host(Notification())
        assertFalse(plugin.run("check"))
        assertTrue(plugin.run("enable"))
        // This plugin's alarm repeats every five minutes.
        assertEquals(5 * 60 * 1000L, alarms.single().interval)
        assertTrue(plugin.run("check"))
        assertTrue(plugin.run("disable"))
        assertTrue(alarms.isEmpty())
        assertFalse(plugin.run("check"))
        assertFalse(plugin.run("unknown"))
        // One of the calls above shows the toast "Called"; only the latest toast is checked.
        assertEquals("Called", ShadowToast.getTextOfLatestToast())
    }
}
