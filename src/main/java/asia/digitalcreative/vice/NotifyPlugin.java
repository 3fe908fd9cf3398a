/*
 * This Cordova plugin lets the web layer turn news polling on and off, ask whether it is on, read
 * the SDK level, and fetch the article id from the launching notification. Enabling schedules a
 * 15-minute repeating alarm aimed at HasNotification and sets the "enabled" preference, which
 * HasNotification reads at boot to re-create the alarm. Disabling cancels the alarm and clears the
 * flag. initialize must run first, because it sets activity, pref and the REQ_CODE that identifies
 * the alarm.
 */
package asia.digitalcreative.vice;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class NotifyPlugin extends CordovaPlugin {

	private String TAG = "NotifyPlugin";
	private final String ENABLE = "enable";
	private final String DISABLE = "disable";
	private final String VERSION = "version";
	private final String CHECK = "check";
	private final String HAS = "has";

	private Activity activity;
	private CordovaInterface cordova;

	/**
	 * initialize always replaces this value; if the package lookup fails, the code becomes 1.
	 */
	private int REQ_CODE = 129;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		activity = cordova.getActivity();

		Long versionCode = 1l;
		try {
			versionCode = (long) activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).versionCode;
			// This overwrites the version code, so REQ_CODE is the last update time cut to 32
			// bits. It matches what HasNotification computes at boot, and an app update changes
			// it.
			versionCode = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).lastUpdateTime;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		REQ_CODE = versionCode.intValue();

		Log.d(TAG, REQ_CODE + "");

		Log.d(TAG, "inited");

		// pref is set only here, so addService and removeService depend on initialize having run.
		pref = activity.getSharedPreferences(PREF, Context.MODE_PRIVATE);
	}

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		boolean result = false;

		if (action != null) {
			Log.d(TAG, "executued");
			// Matching is case-insensitive. version and has answer through the callback, enable
			// and disable return true without using it, check returns the alarm state, and unknown
			// actions return false.
			if (action.toLowerCase().compareTo(ENABLE) == 0) {
				addService();
				result = true;
			} else if (action.toLowerCase().compareTo(DISABLE) == 0) {
				removeService();
				result = true;
			} else if (action.toLowerCase().compareTo(VERSION) == 0) {
				callbackContext.success(getVersion());
				result = true;
			} else if (action.toLowerCase().compareTo(HAS) == 0) {
				callbackContext.success(getArticleID());
				result = true;
			} else if (action.toLowerCase().compareTo(CHECK) == 0) {
				result = isEnabled();
			}
		}

		return result;
	}

	private SharedPreferences pref;
	private final int INTERVAL = 60*60*60*1;
	private String PREF = "notify";

	public void addService() {

		Intent intent = new Intent(activity, HasNotification.class);
		AlarmManager alarmManager = (AlarmManager) activity
				.getSystemService(Context.ALARM_SERVICE);

		// The alarm first fires 900000 ms from now and then every 900000 ms. Enabling again
		// replaces the existing alarm.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar
				.getInstance().getTimeInMillis()
				+ (15 * 60 * 1000L),
				// Interval
				(15 * 60 * 1000L),
				PendingIntent.getBroadcast(activity, REQ_CODE,
				// pendingRequestCode
						intent, PendingIntent.FLAG_UPDATE_CURRENT));

		Log.d(TAG, "service_added");
		// commit writes synchronously, so the flag is stored before any later boot reads it.
		pref.edit().putBoolean("enabled", true).commit();
	}

	public void removeService() {
		AlarmManager alarmManager = (AlarmManager) activity
				.getSystemService(Context.ALARM_SERVICE);
		Intent intentAlarm = new Intent(activity, HasNotification.class);
		PendingIntent pi = PendingIntent.getBroadcast(activity, REQ_CODE,
				intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pi);
		// Cancelling the PendingIntent itself, and not only the alarm, makes isEnabled's
		// FLAG_NO_CREATE lookup return null afterwards.
		pi.cancel();
		Log.d(TAG, "service_removed");
		pref.edit().putBoolean("enabled", false).commit();
	}

	public String getArticleID() {
		String articleID = "";
		// Returns an empty string unless the activity was launched by a Notify tap carrying the
		// extra.
		if (activity.getIntent().getStringExtra("articleID") != null) {
			articleID = activity.getIntent().getStringExtra("articleID");
		}

		return articleID;
	}

	public boolean isEnabled() {

		// Only checks whether a matching PendingIntent exists; the same lookup is repeated for the
		// return value.
		boolean enabled = (PendingIntent.getBroadcast(activity,
				REQ_CODE, new Intent(activity, HasNotification.class),
				PendingIntent.FLAG_NO_CREATE) != null);

		Log.d(TAG, "isEnabled:" + enabled);

		return PendingIntent.getBroadcast(activity,
				REQ_CODE, new Intent(activity, HasNotification.class),
				PendingIntent.FLAG_NO_CREATE) != null;

	}

	public int getVersion() {
		return Build.VERSION.SDK_INT;
	}

}
