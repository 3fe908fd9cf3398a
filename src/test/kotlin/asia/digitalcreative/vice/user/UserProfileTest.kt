/*
 * Tests UserProfileActivity: showing the user, opening the editors, uploading a cropped avatar,
 * the push and night switches, and logout. openProfile reaches the screen through MainActivity's 我
 * tab and its header name, while the logout test builds the profile directly. Events records
 * DayNightSwitchEvent and UserInfoChangedEvent from the default EventBus. It is registered only
 * after the profile is open, so events raised while opening it are not counted.
 */
package asia.digitalcreative.vice.user

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Looper
import android.support.v7.app.AppCompatDelegate
import android.view.View
import android.widget.Switch
import android.widget.TextView
import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.MainActivity
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.ViceTestRunner
import asia.digitalcreative.vice.db.FavArticle
import asia.digitalcreative.vice.event.DayNightSwitchEvent
import asia.digitalcreative.vice.event.UserInfoChangedEvent
import asia.digitalcreative.vice.my.MyFavoriteFragment
import asia.digitalcreative.vice.signIn
import asia.digitalcreative.vice.util.CropPictureActivity
import asia.digitalcreative.vice.util.PreferencesUtils
import asia.digitalcreative.vice.waitFor
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(ViceTestRunner::class)
class UserProfileTest {
    private val app = RuntimeEnvironment.getApplication() as App
    /**
     * JUnit makes a new test instance per test method, so each test starts with an empty list.
     */
    private val events = Events()

    class Events {
        val got = mutableListOf<Any>()
        @Subscribe fun on(e: DayNightSwitchEvent) { got += e }
        @Subscribe fun on(e: UserInfoChangedEvent) { got += e }
    }

    /** Signed in, the 我 tab's header name opens the profile. */
    private fun openProfile(): UserProfileActivity {
        PreferencesUtils.setPreference(app, "forShow1", System.currentTimeMillis()) // foreshow seen
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.tabHost.currentTab = 4
        waitFor("我 tab") { main.supportFragmentManager.findFragmentByTag("我")?.view != null }
        // The name is clicked in MyFavoriteFragment, and single() requires exactly one such child
        // of the 我 tab.
        val favourites = main.supportFragmentManager.findFragmentByTag("我")!!.childFragmentManager.fragments
                .filterIsInstance<MyFavoriteFragment>().single()
        favourites.view!!.findViewById<View>(R.id.text_name).performClick()
        shadowOf(main).nextStartedActivityForResult // started activities are listed twice
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(UserProfileActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(UserProfileActivity::class.java, intent).setup().get()
    }

    /**
     * Returns the intent that the click started. Each call consumes that entry, so successive
     * calls see their own intents.
     */
    private fun clickOpens(profile: Activity, id: Int): Intent {
        profile.findViewById<View>(id).performClick()
        return shadowOf(profile).nextStartedActivity
    }

    @Test
    fun showsUserAndOpensEditors() {
        val user = signIn(app)
        val profile = openProfile()
        assertEquals(user.nickName, profile.findViewById<TextView>(R.id.text_nickname).text.toString())
        assertEquals(user.email, profile.findViewById<TextView>(R.id.text_email).text.toString())
        // The number is masked the same way as on ChangePasswordActivity.
        assertEquals("138****0000", profile.findViewById<TextView>(R.id.text_phone).text.toString())
        val nick = clickOpens(profile, R.id.row_nickname)
        assertEquals(ChangeUserInfoActivity::class.java.name, nick.component!!.className)
        assertEquals("change_username", nick.getStringExtra("action"))
        assertEquals("change_email", clickOpens(profile, R.id.row_email).getStringExtra("action"))
        assertEquals(ChangePasswordActivity::class.java.name, clickOpens(profile, R.id.text_password).component!!.className)
    }

    @Test
    fun croppedAvatarIsUploaded() {
        signIn(app)
        val profile = openProfile()
        profile.findViewById<View>(R.id.image_avatar).performClick()
        // The positive button of the avatar dialog leads to picking an image, and idling lets the
        // resulting start request run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val crop = shadowOf(profile).nextStartedActivityForResult
        assertEquals(CropPictureActivity::class.java.name, crop.intent.component!!.className)
        // A default of 0 makes a missing type extra fail the check.
        assertEquals(CropPictureActivity.TYPE_SELECT_IMAGE, crop.intent.getIntExtra("type", 0))

        // CropPictureActivity's answer: the square crop as a bitmap and as a file in the cache
        val photo = File(app.cacheDir, "crop.png")
        // The relative path is resolved against the test run's working directory, and the copy
        // overwrites any earlier crop.png.
        File("stubs/server/placeholder.png").copyTo(photo, true)
        val bundle = Bundle()
        bundle.putParcelable("bitmap", BitmapFactory.decodeFile(photo.path))
        bundle.putString("photoPath", photo.path)
        // The result has the same shape CropPictureActivity returns: a Bundle under "bundle"
        // holding "bitmap" and "photoPath".
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra("bundle", bundle))
        // A stored avatar path containing "upload/" shows that the server's answer was saved into
        // the user.
        waitFor("uploaded avatar") { app.userInfo!!.avatorPath.contains("upload/") }
        assertEquals("头像已更新", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pushAndNightSwitches() {
        signIn(app)
        val profile = openProfile()
        EventBus.getDefault().register(events)
        val push = profile.findViewById<Switch>(R.id.switch_push)
        assertTrue(push.isChecked)
        push.performClick()
        // Each preference read uses the opposite of the expected value as its default, so a
        // missing key fails.
        assertFalse(PreferencesUtils.getPreferenceBoolean(app, "push", true))
        // Turning push off also sets "paused" in the "mipush" preferences, and turning it back on
        // clears it.
        assertTrue(app.getSharedPreferences("mipush", Context.MODE_PRIVATE).getBoolean("paused", false))
        push.performClick()
        assertTrue(PreferencesUtils.getPreferenceBoolean(app, "push", false))
        assertFalse(app.getSharedPreferences("mipush", Context.MODE_PRIVATE).getBoolean("paused", true))

        profile.findViewById<Switch>(R.id.switch_night).performClick()
        // The night switch both stores MODE_NIGHT_YES under "day_night_mode" and makes it the
        // default night mode, posting exactly one event.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, PreferencesUtils.getPreferenceInt(app, "day_night_mode", -1))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(1, events.got.filterIsInstance<DayNightSwitchEvent>().size)
    }

    @Test
    fun logoutForgetsUserAndFavourites() {
        signIn(app)
        val realm = Realm.getDefaultInstance()
        // Saves a favourite with key 1 so that logout can be seen removing it.
        realm.executeTransaction { it.createObject(FavArticle::class.java, 1) }
        // opened straight away: MainActivity would upload this favourite to the shared server
        val profile = Robolectric.buildActivity(UserProfileActivity::class.java).setup().get()
        EventBus.getDefault().register(events)
        profile.findViewById<View>(R.id.btn_logout).performClick()
        waitFor("logout") { profile.isFinishing }
        // 300 ms of main-looper time is run so that work scheduled after finishing completes
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertNull(app.userInfo)
        // The stored "user" preference must be empty after logout.
        assertEquals("", PreferencesUtils.getStringPreference(app, "user", ""))
        assertEquals(0, realm.where(FavArticle::class.java).findAll().size)
        assertTrue(events.got.any { it is UserInfoChangedEvent })
        // Closes the Realm instance opened by this test.
        realm.close()
    }
}
