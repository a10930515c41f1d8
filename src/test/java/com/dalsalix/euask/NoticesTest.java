/*
 * Checks the repeating alarm that the main activity schedules. Firing its PendingIntent fetches
 * new messages and rewarded topics and posts notifications for them. The first firing posts two: a
 * message notice and a reward notice for the topic posted with 5. A second firing after everything
 * is cleared posts nothing, so each item is notified only once.
 */
package com.dalsalix.euask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NoticesTest extends EuaskTestCase {
	@Test
	public void alarmPostsNewMessagesAndRewardsOnce() throws Exception {
		String author = logIn("author");
		String other = signUp("rich");
		addTopic(author, "My question", 1, "0");
		// Posted with 5 where the others use 0, this is the topic that the reward notification
		// names, with id 2.
		addTopic(other, "Paid question", 1, "5");
		// Another user's comment on the author's topic 1 gives the author a new message.
		call("POST", "/api/v1/add-comment", "token", other, "topic_id", "1", "comment_content", "An answer");
		EuMainActivity main = Robolectric.buildActivity(EuMainActivity.class).setup().get();
		settle();
		AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent alarm = shadowOf(am).getNextScheduledAlarm().operation;
		alarm.send();
		settle();

		assertEquals(2, shadowOf(nm).size());
		Notification message = shadowOf(nm).getNotification(0);
		Intent open = shadowOf(message.contentIntent).getSavedIntent();
		assertEquals(EuConst.URL_Message, open.getStringExtra(WebActivity.URL));
		// The reward notice is read under id 2 and the message notice under id 0. Each one opens
		// WebActivity on its own URL.
		Notification reward = shadowOf(nm).getNotification(2);
		assertEquals("Paid question", shadowOf(reward).getContentTitle().toString());
		assertEquals("http://www.qaforum.example/show-topic?id=2", shadowOf(reward.contentIntent).getSavedIntent().getStringExtra(WebActivity.URL));

		// Cancelling all notifications before the second firing means any notification counted
		// afterwards must be newly posted.
		nm.cancelAll();
		alarm.send();
		settle();
		assertEquals(0, shadowOf(nm).size());
	}
}
