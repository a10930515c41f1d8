/*
 * Wraps the system notification manager; initService must run before showIntentActivityNotify,
 * which builds and posts a notification that opens an activity when tapped.
 */
package com.dalsalix.things;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationBar {
	private NotificationManager mManager;

	public void initService(Context context) {
		// Until this runs mManager is null and posting a notification throws a
		// NullPointerException.
		mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Posts notification id; a tap opens the intent's activity and clears it. An empty text shows
	 * the ticker instead.
	 */
	@SuppressWarnings("deprecation")
	public void showIntentActivityNotify(int id, String title, String ticker, String text, Context context, Intent intent, int icon) {
		// The id doubles as request code, giving each id its own PendingIntent;
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing one with that id.
		PendingIntent pi = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(icon)
				.setContentTitle(title)
				.setTicker(ticker)
				.setContentText(text == null || text.equals("") ? ticker : text)
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build();
		// Posting again with the same id replaces the earlier notification.
		mManager.notify(id, notification);
	}
}
