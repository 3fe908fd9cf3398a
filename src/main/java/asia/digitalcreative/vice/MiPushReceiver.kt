package asia.digitalcreative.vice

import android.content.Context
import android.content.Intent

import asia.digitalcreative.vice.event.NewMessageEvent
import asia.digitalcreative.vice.user.SysMessageActivity

import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

import org.greenrobot.eventbus.EventBus

/**
 * Receives the push service's messages: a tapped notification shows its text in
 * SysMessageActivity, and a pass-through message tells MainActivity that a new message is waiting.
 */
class MiPushReceiver : PushMessageReceiver() {

    override fun onNotificationMessageClicked(context: Context, message: MiPushMessage) {
        val intent = Intent(context, SysMessageActivity::class.java)
        intent.putExtra("message", message.content)
        // Started from a receiver, outside any activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    override fun onReceivePassThroughMessage(context: Context, message: MiPushMessage) {
        EventBus.getDefault().post(NewMessageEvent())
    }
}
