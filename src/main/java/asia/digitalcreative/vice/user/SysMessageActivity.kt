/*
 * Shows the intent's "message" extra in a system-message dialog that the user can dismiss only
 * through its confirm button, which finishes the activity. A missing or empty message finishes the
 * activity at once, without showing anything.
 */
package asia.digitalcreative.vice.user

import android.app.AlertDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import asia.digitalcreative.vice.R

class SysMessageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(R.anim.appear, R.anim.disappear)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sys_message)

        val msg: String? = intent.getStringExtra("message")
        if (msg != null && msg.length > 0)
        {
            val builder = AlertDialog.Builder(this)
            val alert = builder.setTitle("系统消息")
                    .setMessage(msg)
                    .setPositiveButton("确定", { dialog, which ->
                        finish()
                    })
                    .create()
            // With back and outside taps both disabled, the confirm button is the only way to
            // close the dialog.
            alert.setCancelable(false)
            alert.setCanceledOnTouchOutside(false)
            alert.show()

        }
        else {
            finish()
        }

    }
}
