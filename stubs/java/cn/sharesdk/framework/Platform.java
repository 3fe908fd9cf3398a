// Stands in for ShareSDK's cn.sharesdk.framework.Platform (a sign-in and share service that cannot be
// reached here): a plain stand-in where the user always agrees. showUser() signs in with a user id
// that stays the same for this platform on this device and returns the user's profile;
// share() logs what would be posted (tag "ShareSDK") instead of posting it. Each answers through
// the PlatformActionListener's onComplete, on the main looper.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.UUID;

public class Platform {

    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    private final String name;
    private final SharedPreferences prefs;
    private PlatformActionListener listener;

    Platform(Context context, String name) {
        this.name = name;
        prefs = context.getSharedPreferences("sharesdk_" + name, Context.MODE_PRIVATE);
    }

    public static class ShareParams {
        private final HashMap<String, Object> params;

        public ShareParams(HashMap<String, Object> params) {
            this.params = params;
        }

        public void setText(String text) {
            params.put("text", text);
        }

        @Override
        public String toString() {
            return params.toString();
        }
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return new PlatformDb(prefs);
    }

    /** There is no client app of the service here to sign on through, so this changes nothing. */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        if (!prefs.contains("token")) {
            signIn();
        }
        PlatformDb db = getDb();
        HashMap<String, Object> user = new HashMap<>();
        user.put("id", db.getUserId());
        user.put("nickname", db.getUserName());
        user.put("icon", db.getUserIcon());
        answer(ACTION_USER_INFOR, user);
    }

    public void share(ShareParams params) {
        Log.i("ShareSDK", name + " share " + params);
        answer(ACTION_SHARE, new HashMap<String, Object>());
    }

    private void signIn() {
        String userId = prefs.getString("userID", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString().replace("-", "");
        }
        prefs.edit()
                .putString("userID", userId)
                .putString("token", UUID.randomUUID().toString().replace("-", ""))
                .putString("nickname", name + "_" + userId.substring(0, 6))
                .putString("icon", "")
                .apply();
    }

    private void answer(final int action, final HashMap<String, Object> res) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onComplete(Platform.this, action, res);
            }
        });
    }
}
