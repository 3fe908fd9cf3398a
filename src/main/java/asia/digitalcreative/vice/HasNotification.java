/*
 * On boot this receiver re-creates the repeating alarm if the "enabled" preference is set. On any
 * other broadcast, such as that alarm firing, it polls a push-history endpoint. MyAsyncTask sends
 * the stored timestamp and reads back a new timestamp and the first notification. It posts a
 * Notify when both a message and an article id arrive, then stores the timestamp for the next
 * poll. The static lock stops polls from overlapping.
 */
package asia.digitalcreative.vice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class HasNotification extends BroadcastReceiver {

	private String TAG = "clown";
	private SharedPreferences pref;
	private Context context;
	private String PREF = "notify";
	/**
	 * 216000 ms, about 3.6 minutes, used as both the first delay and the period of the alarm
	 * re-created at boot.
	 */
	private final int INTERVAL = 60 * 60 * 60 * 1;
	/** Held in memory only, so a check lost with a killed process leaves no lock behind. */
	static boolean lock;

	@Override
	public void onReceive(Context context, Intent intent) {

		pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);

		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			// Re-register the repeating alarm after a reboot
			Long versionCode = 1l;
			try {
				versionCode = (long) context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).versionCode;
				// This overwrites the version code, so the request code is the last update time
				// cut to 32 bits by intValue; for example, 4294967396 gives 100. NotifyPlugin
				// computes the code the same way, so this alarm matches the PendingIntent it set.
				versionCode = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			final int REQ_CODE = versionCode.intValue();

			// NotifyPlugin sets this flag in the shared "notify" preferences, so an alarm disabled
			// there is not revived after a reboot.
			if (pref.getBoolean("enabled", false)) {

				Intent intentAlarm = new Intent(context, HasNotification.class);
				AlarmManager alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);

				alarmManager.setRepeating(
						AlarmManager.RTC_WAKEUP,
						System.currentTimeMillis() + INTERVAL, INTERVAL,
						PendingIntent.getBroadcast(
								context,
								REQ_CODE,
								// pendingRequestCode
								intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT));

				Log.d(TAG, "service_added");
			}

		} else {
			this.context = context;
			Log.d(TAG, "on receive was called.");
			// lock keeps a second check from starting while one is in flight; onPreExecute sets
			// it and onPostExecute clears it.
			if (!lock) {
				Log.d(TAG, "notification check in progress.");
				// When no timestamp is stored, the current time in milliseconds is sent instead.
				new MyAsyncTask(pref.getString("timestamp", ""
						+ System.currentTimeMillis()))
						.execute();
			}
		}

	}

	private class MyAsyncTask extends AsyncTask<String, String, String[]> {

		JsonParser jParser;
		String url = System.getProperty("vice.push.url", "https://appcms.newsportal.example/api/push-history/");
		String timestamp = "1443590028066";
		String token = "?token=YOUR_API_TOKEN";

		/**
		 * The task reads the outer receiver's pref and context fields, so onReceive must have set
		 * them before execute.
		 */
		public MyAsyncTask(String timestamp) {
			this.timestamp = timestamp;
			jParser = new JsonParser();
			Log.d("clown", "TIMESTAMP: " + timestamp);
			Log.d("clown", "URL:" + url + timestamp);
		}

		@Override
		protected void onPreExecute() {
			lock = true;
		}

		@Override
		protected String[] doInBackground(String... params) {

			JSONObject json = null;
			String timestamp = null;
			String message = null;
			String articleId = null;

			try {
				// The request URL is the base URL, then the timestamp, then the token query
				// string.
				json = jParser.getJSON(url + this.timestamp + token);

				if (json != null) {

					if (!json.isNull("timestamp")) {
						timestamp = json.getString("timestamp");
					}

					if (json.has("notifications")) {

						// An empty notifications array, or a first entry without message or
						// articleId, throws JSONException, which leaves message or articleId null.
						message = json.getJSONArray("notifications")
								.getJSONObject(0).getString("message");
					}

					if (json.has("notifications")) {

						articleId = json.getJSONArray("notifications")
								.getJSONObject(0).getString("articleId");
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			Log.d("clown", "timestamp:" + timestamp + " message:" + message);

			if (message != null && timestamp != null && articleId != null) {
				return new String[] { timestamp, message, articleId };
			} else {
				// The one-element array still carries the new timestamp, which is null if the
				// reply had none.
				return new String[] { timestamp };
			}

		}

		@Override
		protected void onPostExecute(String[] result) {
			Log.d("NotifyPlugin", "notification check completed.");
			if (result.length == 3) {
				new Notify(context, result[1],
						result[2]);
			}

			// Writing null removes the key, so the next poll falls back to the current time. lock
			// is cleared only after this write.
			pref.edit().putString("timestamp", result[0]).commit();
			lock = false;

		}

	}

}
