/*
 * Checks what the main activity does when it starts. On a first run it opens the splash, schedules
 * the repeating alarm aimed at SysBCReceiver and writes assist.cfg. It also builds four tabs and
 * loads the home list newest first. The second test saves a logged-in config beforehand and checks
 * that starting fetches that user's name.
 */
package com.dalsalix.euask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalsalix.things.SysBCReceiver;
import com.dalsalix.views.EuaskTabHost;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

public class StartTest extends EuaskTestCase {
	@Test
	public void firstRunOpensSplashRegistersAlarmAndListsTopics() throws Exception {
		String token = signUp("starter");
		addTopic(token, "First topic", 1, "0");
		addTopic(token, "Second topic", 2, "0");

		ActivityController<EuMainActivity> controller = Robolectric.buildActivity(EuMainActivity.class).setup();
		EuMainActivity main = controller.get();
		settle();

		Intent next = shadowOf(main).getNextStartedActivity();
		// A new config counts as a first run, so the splash is started.
		assertEquals(SpashActivity.class.getName(), next.getComponent().getClassName());
		AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		// The alarm repeats every 60000 ms, one minute, and its PendingIntent is a broadcast to
		// SysBCReceiver.
		assertEquals(60000L, alarm.getIntervalMs());
		Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(SysBCReceiver.class.getName(), broadcast.getComponent().getClassName());
		assertTrue(new File(main.getFilesDir(), "assist.cfg").exists());

		EuaskTabHost tabs = (EuaskTabHost) main.findViewById(R.id.euaskTabHost1);
		assertEquals(4, tabs.getChildCount());
		ListView list = (ListView) main.findViewById(R.id.listView_h_topicList);
		// "Second topic", posted last, is item 0.
		assertEquals("Second topic", ((JSONObject) list.getAdapter().getItem(0)).getString("topic_title"));
		assertEquals("First topic", ((JSONObject) list.getAdapter().getItem(1)).getString("topic_title"));

		// Switching to tab 3 before recreating checks that the restored tab fragments leave
		// exactly one child in the content area rather than stacking.
		tabs.getChildAt(3).performClick();
		main = controller.recreate().get(); // as on a rotation: the tabs' fragments are restored
		settle();
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.realtabcontent)).getChildCount());
	}

	@Test
	public void savedTokenRefreshesTheUser() throws Exception {
		logIn("returning");
		// save writes the token to assist.cfg, so the new main activity starts logged in and
		// fetches the user.
		EuConfig.getConfig(RuntimeEnvironment.getApplication()).save();

		Robolectric.buildActivity(EuMainActivity.class).setup();
		settle();

		assertEquals("returning", EuUser.UserInfo.getUserName());
	}
}
