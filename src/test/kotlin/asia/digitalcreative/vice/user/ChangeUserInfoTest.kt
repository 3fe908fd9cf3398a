/*
 * Tests ChangeUserInfoActivity, whose "action" extra chooses whether it edits the nickname or the
 * email; it finishes once the change is saved. Each test registers a fresh account with newAccount
 * and stores it as app.userInfo before opening the screen. The first test then checks both the
 * user stored in App and the server's copy, read back through login.
 */
package asia.digitalcreative.vice.user

import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import asia.digitalcreative.vice.App
import asia.digitalcreative.vice.R
import asia.digitalcreative.vice.ViceTestRunner
import asia.digitalcreative.vice.user.AccountUi.click
import asia.digitalcreative.vice.user.AccountUi.newAccount
import asia.digitalcreative.vice.user.AccountUi.type
import asia.digitalcreative.vice.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** Nickname and email changed through updateUserinfo (signed) and stored. */
@RunWith(ViceTestRunner::class)
class ChangeUserInfoTest {
    private val app = RuntimeEnvironment.getApplication() as App

    /**
     * The action is either "change_username" or "change_email"; the extra is passed through the
     * intent given to buildActivity.
     */
    private fun open(action: String) = Robolectric.buildActivity(ChangeUserInfoActivity::class.java,
            Intent(app, ChangeUserInfoActivity::class.java).putExtra("action", action)).setup().get()

    @Test
    fun nicknameAndEmailSentAndStored() {
        val tel = "13725290000"
        app.userInfo = newAccount(app, tel, "pw")
        val name = open("change_username")
        // The field starts out filled with the current nickname.
        assertEquals(app.userInfo!!.nickName, name.findViewById<EditText>(R.id.editText).text.toString())
        type(name, R.id.editText, "新昵称")
        click(name, R.id.btn_right)
        waitFor("nickname") { name.isFinishing }

        val email = open("change_email")
        type(email, R.id.editText, "a@b.c")
        // Sending the IME done action submits the email without touching btn_right.
        email.findViewById<EditText>(R.id.editText).onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitFor("email") { email.isFinishing }

        assertEquals("新昵称", app.userInfo!!.nickName)
        assertEquals("a@b.c", app.userInfo!!.email)
        // The login answer's data carries the user as the server stores it.
        val server = app.viceAppApi!!.login(tel, "pw", "d").toBlocking().first().data!!
        assertEquals("新昵称" to "a@b.c", server.nickName to server.email)
    }

    @Test
    fun emptyFieldRefused() {
        app.userInfo = newAccount(app, "13725290001", "pw")
        val email = open("change_email")
        // An empty field is refused by a toast shown at once, and the screen stays open.
        type(email, R.id.editText, "")
        click(email, R.id.btn_right)
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast())
        assertFalse(email.isFinishing)
    }
}
