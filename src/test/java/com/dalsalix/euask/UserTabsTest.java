/*
 * Checks how the message tab and the more tab follow the login state. When logged out, the message
 * tab asks for login. After the login result it switches to itself and loads the message URL with
 * the current token. The more tab's menu grows from two rows to ten once a user is known and
 * shrinks back after logging out. updateUserInfo with settle refreshes the user, and idleFor runs
 * delayed main-looper work.
 */
package com.dalsalix.euask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsalix.controls.EuaskWebView;
import com.dalsalix.views.EuaskTabHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class UserTabsTest extends EuaskTestCase {
	/**
	 * Inflates every menu row and collects its caption, so rows can be found by their text.
	 */
	private static List<String> rows(ListView menu) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			rows.add(((TextView) row.findViewById(R.id.TextView_cm_caption)).getText().toString());
		}
		return rows;
	}

	@Test
	public void messageTabAsksForLoginThenOpensForEachUser() throws Exception {
		EuMainActivity main = startMain();
		EuaskTabHost tabs = (EuaskTabHost) main.findViewById(R.id.euaskTabHost1);
		tabs.getChildAt(2).performClick();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), target(login));
		// Without a login, the switch to the message tab is refused and Home stays current.
		assertEquals("Home", tabs.getCurrentTab());

		String token = logIn("reader");
		EuUser.updateUserInfo(main, null); // as LoginActivity does before it closes
		settle();
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
		// Advancing the looper by 200 ms lets the delayed switch that follows the login result
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

		assertEquals("Message", tabs.getCurrentTab());
		EuaskWebView web = (EuaskWebView) main.findViewById(R.id.webView_m_view);
		assertEquals(EuConst.URL_Message + "?token=" + token, shadowOf(web).getLastLoadedUrl());

		tabs.getChildAt(3).performClick();
		ListView menu = (ListView) main.findViewById(R.id.list_u_menu);
		menu.performItemClick(null, rows(menu).indexOf("Log out"), 0);
		// Confirms the log-out dialog with its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		tabs.getChildAt(2).performClick();
		login = shadowOf(main).getNextStartedActivity();
		// A different user logs in. The same web view must reload with the new token rather than
		// keep the old page.
		token = logIn("writer");
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(EuConst.URL_Message + "?token=" + token, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void moreRowsFollowTheLogin() throws Exception {
		EuMainActivity main = startMain();
		EuaskTabHost tabs = (EuaskTabHost) main.findViewById(R.id.euaskTabHost1);
		tabs.getChildAt(3).performClick();
		ListView menu = (ListView) main.findViewById(R.id.list_u_menu);
		assertEquals(Arrays.asList("Settings", "Log in"), rows(menu));

		String token = logIn("member");
		addTopic(token, "My new topic", 1, "0");
		addTopic(token, "My paid topic", 1, "5");
		addTopic(signUp("other"), "Not mine", 1, "0");
		EuUser.updateUserInfo(main, null);
		settle();
		tabs.getChildAt(0).performClick();
		tabs.getChildAt(3).performClick();
		List<String> rows = rows(menu);
		// A logged-in menu has 10 rows, with the user name first and Log out last.
		assertEquals(10, rows.size());
		assertEquals("member", rows.get(0));
		assertEquals("Log out", rows.get(9));

		// Row 1 opens the points page in WebActivity.
		menu.performItemClick(null, 1, 1);
		Intent points = shadowOf(main).getNextStartedActivity();
		assertEquals(EuConst.URL_Integral, points.getStringExtra(WebActivity.URL));
		// Row 6 opens a topic list that shows only "My new topic": the paid topic and the other
		// user's topic are left out.
		menu.performItemClick(null, 6, 6);
		Intent checking = shadowOf(main).getNextStartedActivity();
		TopicListActivity mine = Robolectric.buildActivity(TopicListActivity.class, checking).setup().get();
		settle();
		assertEquals(Arrays.asList("My new topic"), titles((ListView) mine.findViewById(R.id.listView_d_topicList)));

		menu.performItemClick(null, 9, 9);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(EuConfig.getConfig(RuntimeEnvironment.getApplication()).IsLogined());
		// After logging out, the menu goes back to the two logged-out rows.
		assertEquals(Arrays.asList("Settings", "Log in"), rows(menu));
	}
}
