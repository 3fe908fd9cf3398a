/*
 * Checks the HasNotification receiver under Robolectric. A boot broadcast arms a repeating alarm
 * only when "enabled" is stored, and firing that alarm polls the server. When the server has
 * something newer than the stored "timestamp", the poll posts one notification that opens
 * MainActivity on an article, then stores the newer timestamp. The static HasNotification.lock
 * skips a poll while it is set, whereas a "lock" left in preferences does not.
 */
package asia.digitalcreative.vice

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.v4.app.NotificationCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(ViceTestRunner::class)
class HasNotificationTest {
    private val app = RuntimeEnvironment.getApplication() as App
    private val pref = app.getSharedPreferences("notify", Context.MODE_PRIVATE)
    /**
     * Getters, so each read sees the shadows' current notifications and alarms.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms

    /** The alarm's broadcast, then the poll runs until it lifts its lock. */
    private fun poll() {
        app.sendBroadcast(Intent(app, HasNotification::class.java))
        shadowOf(Looper.getMainLooper()).idle()
        // waitFor keeps testing until the poll's background work has cleared the in-memory lock.
        waitFor("poll") { !HasNotification.lock }
    }

    @Test
    fun bootReArmsAlarmWhosePollPostsNotification() {
        // An older stored timestamp gives the poll something newer to report.
        pref.edit().putBoolean("enabled", true).putString("timestamp", "1499995000000").commit()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        val alarm = alarms.single()
        // The exact repeat interval the boot handler arms.
        assertEquals(216000L, alarm.interval)
        shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).fireAlarm(alarm)
        waitFor("notification") { notifications.isNotEmpty() }
        val n = notifications.single()
        assertEquals("Newsroom 中国", n.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString())
        assertEquals("本周专题：城市夜生活", n.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString())
        val open = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertEquals("5", open.getStringExtra("articleID"))
        // The stored timestamp advances only after the notification is posted, and the lock drops
        // afterwards.
        waitFor("timestamp") { pref.getString("timestamp", "") == "1500000000000" && !HasNotification.lock }
    }

    @Test
    fun bootWithoutEnabledArmsNothing() {
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        // With no "enabled" preference, boot schedules nothing.
        assertTrue(alarms.isEmpty())
    }

    @Test
    fun nothingNewPostsNothing() {
        // A stored timestamp equal to the server's newest means there is nothing to post and
        // nothing to store.
        pref.edit().putString("timestamp", "1500000000000").commit()
        poll()
        assertTrue(notifications.isEmpty())
        assertEquals("1500000000000", pref.getString("timestamp", ""))
    }

    @Test
    fun lockSkipsSecondPoll() {
        pref.edit().putString("timestamp", "1499995000000").commit()
        HasNotification.lock = true
        app.sendBroadcast(Intent(app, HasNotification::class.java))
        // The sleep gives a poll time to run if the lock had not stopped it, so the empty checks
        // below mean something.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(notifications.isEmpty())
        assertEquals("1499995000000", pref.getString("timestamp", ""))
        assertTrue(HasNotification.lock)
        HasNotification.lock = false

        // A lock stored by a process killed mid-check stops nothing.
        pref.edit().putBoolean("lock", true).commit()
        poll()
        assertEquals(1, notifications.size)
    }
}
