/*
 * Shows the logged-in user's details and lets them change avatar, nickname, email, password, push
 * and night mode, or log out. onCreate wires each control once, and updateView redraws from
 * App.userInfo on each resume and on every UserInfoChangedEvent, returning quietly once that user
 * is null. An avatar change runs from the chooser dialog through CropPictureActivity's result into
 * uploadAvatar. The upload and logout both sign their request the same way, with the md5 of the
 * user's token followed by the time in seconds.
 */
package asia.digitalcreative.vice.user

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatDelegate

import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.event.DayNightSwitchEvent
import asia.digitalcreative.vice.event.UserInfoChangedEvent
import asia.digitalcreative.vice.extension.md5
import asia.digitalcreative.vice.extension.private
import asia.digitalcreative.vice.util.CropPictureActivity
import asia.digitalcreative.vice.util.DialogUtil
import asia.digitalcreative.vice.util.GlideCircleTransform
import asia.digitalcreative.vice.util.PreferencesUtils

import com.bumptech.glide.Glide
import com.quavoria.core.BaseActivity
import com.xiaomi.mipush.sdk.MiPushClient

import java.io.File

import kotlinx.android.synthetic.main.activity_user_profile.*

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.toast

import unnamed.process

/**
 * The signed-in user's profile and settings. Opened only with a user logged in.
 */
class UserProfileActivity : BaseActivity() {

    /**
     * Passed to CropPictureActivity and matched in onActivityResult, so only the cropper's answer
     * starts an upload.
     */
    private val REQUEST_AVATAR = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        text_title.text = "个人资料"
        back.setOnClickListener { finish() }
        // Registered in onCreate and unregistered in onDestroy, so events also reach this screen
        // while it is paused or hidden.
        EventBus.getDefault().register(this)

        // Both dialog buttons start the same cropper with the same request code and differ only in
        // the image source.
        image_avatar.setOnClickListener {
            DialogUtil.createDialog(this, "更换头像", null, "从相册选择", "拍照",
                    DialogInterface.OnClickListener { _, _ ->
                        CropPictureActivity.startForResult(this, CropPictureActivity.TYPE_SELECT_IMAGE, REQUEST_AVATAR)
                    },
                    DialogInterface.OnClickListener { _, _ ->
                        CropPictureActivity.startForResult(this, CropPictureActivity.TYPE_SELECT_CAMERA, REQUEST_AVATAR)
                    })
        }
        // The nickname and email rows open the same screen and are told apart only by the "action"
        // extra.
        row_nickname.setOnClickListener {
            startActivity(Intent(this, ChangeUserInfoActivity::class.java).putExtra("action", "change_username"))
        }
        row_email.setOnClickListener {
            startActivity(Intent(this, ChangeUserInfoActivity::class.java).putExtra("action", "change_email"))
        }
        text_password.setOnClickListener {
            startActivity(Intent(this, ChangePasswordActivity::class.java))
        }

        // Same default as MainActivity: push is on until switched off here.
        switch_push.isChecked = PreferencesUtils.getPreferenceBoolean(this, "push", true)
        // The listener is set after the initial isChecked, so showing the stored state neither
        // rewrites the preference nor pauses or resumes push.
        switch_push.setOnCheckedChangeListener { _, isChecked ->
            PreferencesUtils.setPreference(this, "push", isChecked)
            if (isChecked) {
                MiPushClient.resumePush(this, null)
            } else {
                MiPushClient.pausePush(this, null)
            }
        }

        // App reads this key at start; MainActivity recreates itself on the event.
        switch_night.isChecked = PreferencesUtils.getPreferenceInt(this, "day_night_mode",
                AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES
        // The listener is likewise attached after the initial state is shown; the mode is stored
        // as the AppCompatDelegate int, not as a boolean.
        switch_night.setOnCheckedChangeListener { _, isChecked ->
            val mode = if (isChecked) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
            PreferencesUtils.setPreference(this, "day_night_mode", mode)
            // The value is stored first, then the process-wide default is switched, then open
            // screens are told, so all three agree.
            AppCompatDelegate.setDefaultNightMode(mode)
            EventBus.getDefault().post(DayNightSwitchEvent())
        }

        btn_logout.setOnClickListener { logout() }
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on every resume also catches changes made on the screens opened from here.
        updateView()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * MAIN delivery lets updateView touch views even when the event is posted from a background
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEvent(event: UserInfoChangedEvent) {
        updateView()
    }

    private fun updateView() {
        // After logout the user is gone and this screen is closing.
        val userInfo = (application as App).userInfo ?: return
        // Until the image loads, and if it fails, the round default avatar is shown.
        Glide.with(this).load(userInfo.avatorPath)
                .transform(GlideCircleTransform(this))
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into(image_avatar)
        text_nickname.text = userInfo.nickName
        text_email.text = userInfo.email
        text_phone.text = userInfo.tel.private()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // CropPictureActivity returns the cropped file's path in "bundle".
        if (requestCode == REQUEST_AVATAR && resultCode == Activity.RESULT_OK) {
            // The path sits inside a nested bundle rather than directly in the intent's extras.
            uploadAvatar(data!!.getBundleExtra("bundle").getString("photoPath"))
        }
    }

    /**
     * The multipart parts go in a fixed order: image, time, token, user id; time, token and user
     * id are sent as plain text.
     */
    private fun uploadAvatar(photoPath: String) {
        val userInfo = (application as App).userInfo!!
        // request signature: md5 of the user token followed by the unix time in seconds
        val time = System.currentTimeMillis() / 1000
        // For example, token "abc" at time 1500000000 signs the md5 of "abc1500000000"; the same
        // time value is sent alongside it.
        val token = (userInfo.token + time).md5()
        val textPlain = MediaType.parse("text/plain")
        (application as App).viceAppApi?.imgUpload(
                RequestBody.create(MediaType.parse("image/jpeg"), File(photoPath)),
                RequestBody.create(textPlain, time.toString()),
                RequestBody.create(textPlain, token),
                RequestBody.create(textPlain, userInfo.userID))
                ?.process()?.subscribe({
                    // Only code 200 counts as success; any other code only shows the failure
                    // toast.
                    if (it.code == 200) {
                        // data is the new avatar's URL; the stored user changes only on success.
                        (application as App).userInfo = userInfo.copy(avatorPath = it.data ?: "")
                        toast("头像已更新")
                    } else {
                        toast("头像上传失败")
                    }
                }, {
                    // A failed request is only logged: no toast, and the stored user is left
                    // unchanged.
                    it.printStackTrace()
                })
    }

    private fun logout() {
        val app = application as App
        val userInfo = app.userInfo!!
        val time = System.currentTimeMillis() / 1000
        // The same signature as the upload, but here the time goes to the call as a number.
        val token = (userInfo.token + time).md5()
        // Any answer from the server logs the user out here, whatever its code; a failed request
        // leaves the user logged in.
        app.viceAppApi?.logout(token, userInfo.userID, time)?.process()?.subscribe({
            // Clearing the user first means the UserInfoChangedEvent path finds no user and
            // updateView returns instead of drawing.
            app.userInfo = null
            finish()
        }, {
            it.printStackTrace()
        })
    }
}
