/*
 * This Cordova plugin switches on and off a five-minute repeating alarm aimed at HasNotification
 * and reports whether the alarm exists. The alarm is identified by the HasNotification intent
 * together with REQ_CODE, which initialize derives from the APK file's modification time. It does
 * not write the "enabled" preference, so HasNotification does not re-create this alarm after a
 * reboot.
 */
package asia.digitalcreative.vice;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class Notification extends CordovaPlugin {

	private String TAG = "monkey";
	private final String ACTION_ENABLE = "enable";
	private final String ACTION_DISABLE = "disable";
	private final String ACTION_CHECK = "check";

	private Activity activity;

	/**
	 * Request code for every PendingIntent in this class; it stays 129 only if the package lookup
	 * fails.
	 */
	private int REQ_CODE = 129;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		activity = cordova.getActivity();

		PackageManager pm = activity.getPackageManager();
		String appFile;

		try {
			appFile = pm.getApplicationInfo(activity.getPackageName(), 0).sourceDir;
			Long lastModified = new File(appFile).lastModified();
			// shortValue keeps the low 16 bits, signed; for example, 70000 gives 4464.
			REQ_CODE = lastModified.shortValue();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Log.d(TAG, "inited");
	}

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		boolean result = false;

		if (action != null) {
			// The toast is shown for any non-null action, whether it matches or not.
			Toast.makeText(activity, "Called", Toast.LENGTH_SHORT).show();
			// Actions match case-insensitively. enable and disable return true, check returns
			// whether the alarm exists, and any other action returns false without using the
			// callback.
			if (action.toLowerCase().compareTo(ACTION_ENABLE) == 0) {
				addService();
				result = true;
			} else if (action.toLowerCase().compareTo(ACTION_DISABLE) == 0) {
				removeService();
				result = true;
			} else if (action.toLowerCase().compareTo(ACTION_CHECK) == 0) {
				result = isEnable();
			}
		}

		return result;
	}

	public void addService() {
		Intent intentAlarm = new Intent(activity, HasNotification.class);
		AlarmManager alarmManager = (AlarmManager) activity
				.getSystemService(Context.ALARM_SERVICE);

		// The alarm first fires at once and then every 300000 ms. Calling this again reuses the
		// same PendingIntent, so the existing alarm is replaced and no second one is added.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis(),
				(5 * 60 * 1000l),
				PendingIntent.getBroadcast(activity, REQ_CODE, // pendingRequestCode
						intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * Cancels the alarm that addService set and its PendingIntent, so that isEnable no longer
	 * finds it, while REQ_CODE and the target class are unchanged.
	 */
	public void removeService() {
		AlarmManager alarmManager = (AlarmManager) activity
				.getSystemService(Context.ALARM_SERVICE);

		// Cancel alarms
		PendingIntent pi = PendingIntent.getBroadcast(activity, REQ_CODE,
				new Intent(activity, HasNotification.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pi);
		pi.cancel();
	}

	public boolean isEnable() {

		// FLAG_NO_CREATE returns null instead of creating a PendingIntent, so a non-null result
		// means a matching one is still live.
		PendingIntent pIntent = PendingIntent.getBroadcast(activity, REQ_CODE,
				new Intent(activity, HasNotification.class),
				PendingIntent.FLAG_NO_CREATE);
		return (pIntent != null);

	}

}
