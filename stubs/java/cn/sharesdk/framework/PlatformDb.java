// Stands in for ShareSDK's cn.sharesdk.framework.PlatformDb (a sign-in and share service that cannot
// be reached here): the signed-in user of one platform, kept in that platform's preferences.
package cn.sharesdk.framework;

import android.content.SharedPreferences;

import org.json.JSONObject;

public class PlatformDb {

    private final SharedPreferences prefs;

    PlatformDb(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public String exportData() {
        return new JSONObject(prefs.getAll()).toString();
    }

    public String getToken() {
        return prefs.getString("token", "");
    }

    public String getUserId() {
        return prefs.getString("userID", "");
    }

    public String getUserName() {
        return prefs.getString("nickname", "");
    }

    public String getUserIcon() {
        return prefs.getString("icon", "");
    }
}
