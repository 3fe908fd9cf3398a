// Stands in for the Xiaomi push receiver base, com.xiaomi.mipush.sdk.PushMessageReceiver (a push
// service that cannot be reached here). Whoever plays the service sends the app's receiver a
// broadcast with action "com.xiaomi.mipush.RECEIVE_MESSAGE" and the MiPushMessage in the extra
// "key_message": passThrough 1 is a pass-through message, 0 a notification the user tapped.
// While push is paused (MiPushClient.pausePush) nothing is delivered.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"com.xiaomi.mipush.RECEIVE_MESSAGE".equals(intent.getAction())
                || MiPushClient.prefs(context).getBoolean("paused", false)) {
            return;
        }
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("key_message");
        if (message.getPassThrough() == 1) {
            onReceivePassThroughMessage(context, message);
        } else {
            onNotificationMessageClicked(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }
}
