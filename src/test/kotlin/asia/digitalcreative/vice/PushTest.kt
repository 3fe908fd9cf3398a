/*
 * Feeds push messages into the app in the broadcast form the push service uses, and checks where
 * they lead. A message with passThrough 0 starts SysMessageActivity with the content in its
 * message extra. That screen shows the text in a dialog, or closes at once when the text is empty.
 * A message with passThrough 1 sets the newMessage preference instead. deliver() idles the main
 * looper so the receiver has run before the started Intent is read.
 */
package asia.digitalcreative.vice

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import asia.digitalcreative.vice.user.SysMessageActivity
import asia.digitalcreative.vice.util.PreferencesUtils
import com.xiaomi.mipush.sdk.MiPushMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(ViceTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication() as App

    /** Delivers a message the way the push service does and returns the activity it started, if any. */
    private fun deliver(content: String, passThrough: Int): Intent? {
        val message = MiPushMessage()
        message.content = content
        message.passThrough = passThrough
        // The MiPushMessage travels in the key_message extra of a RECEIVE_MESSAGE broadcast, which
        // the app's registered receiver picks up.
        app.sendBroadcast(Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("key_message", message))
        shadowOf(Looper.getMainLooper()).idle()
        // The Intent is read from the application's shadow because the receiver starts the
        // activity from the app context; the result is null when nothing was started.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun clickedNotificationShowsSystemMessage() {
        val intent = deliver("系统维护通知", 0)!!
        assertEquals(SysMessageActivity::class.java.name, intent.component!!.className)
        assertEquals("系统维护通知", intent.getStringExtra("message"))
        val screen = Robolectric.buildActivity(SysMessageActivity::class.java, intent).setup().get()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("系统维护通知", shadowOf(dialog).message.toString())
        assertFalse(screen.isFinishing)
        // The screen stays open while the dialog shows, and the dialog's positive button finishes
        // it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun emptyMessageClosesAtOnce() {
        val intent = deliver("", 0)!!
        assertTrue(Robolectric.buildActivity(SysMessageActivity::class.java, intent).setup().get().isFinishing)
    }

    @Test
    fun passThroughMessageMarksNewMessage() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        deliver("new", 1)
        // A pass-through message opens no screen, so only the newMessage flag is checked.
        assertTrue(PreferencesUtils.getPreferenceBoolean(app, "newMessage", false))
    }
}
