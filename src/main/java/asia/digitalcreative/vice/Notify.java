/*
 * Each constructor call shows one system notification with a fixed title, the given message and
 * the app icons. Tapping the notification opens MainActivity with the article id as an extra. The
 * constructor sets the fields, posts, and then advances the static counter, so the next
 * notification gets a new id.
 */
package asia.digitalcreative.vice;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

public class Notify {
	private Bitmap largeIcon;
	private int smallIcon;
	private String title;
	private String text;

	public static final int ID = 2015;
	/**
	 * The id for the next post, counting from 0 in each process, so notifications posted in one
	 * process stack instead of replacing each other.
	 */
	private static int count = 0;
	private Context context;

	public Notify(Context context, String message, String articleID) {

		this.context = context;
		title = "Newsroom \u4e2d\u56fd";
		text = message;
		smallIcon = R.drawable.ico;
		largeIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon);

		push(articleID);
		count++;

	}

	private void push(String articleID) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context).setDefaults(android.app.Notification.DEFAULT_ALL)
				.setSmallIcon(smallIcon).setLargeIcon(largeIcon)
				.setContentTitle(title).setContentText(text);

		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.putExtra("articleID", articleID);

		// Every notification uses request code 0 and the same target, so FLAG_UPDATE_CURRENT
		// rewrites the shared articleID extra to the newest value.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent);

		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(count, builder.build());
	}

}
