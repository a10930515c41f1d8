/*
 * Walks through the settings and about screens. Settings is opened from row 0 of the fourth tab's
 * menu, and its toggles and category popup write straight to EuConfig. The RESULT_OK it sets is
 * handed back to the main activity, whose home list then reloads under the new default category.
 * The update check follows the stub forum's version code, and the about screen opens its links as
 * view intents.
 */
package com.dalsalix.euask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalsalix.views.EuaskTabHost;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends EuaskTestCase {
	@Test
	public void togglesFocusCategoriesAndUpdateCheck() throws Exception {
		String token = signUp("poster");
		addTopic(token, "Tech topic", 1, "0");
		addTopic(token, "Life topic", 2, "0");
		EuMainActivity main = startMain();
		EuaskTabHost tabs = (EuaskTabHost) main.findViewById(R.id.euaskTabHost1);
		// Tab 3 and then menu row 0 start SettingsActivity. The captured intent is used to build
		// it.
		tabs.getChildAt(3).performClick();
		((ListView) main.findViewById(R.id.list_u_menu)).performItemClick(null, 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

		// A new config has both toggles on, so one click on each turns it off.
		settings.findViewById(R.id.tog_as_notify).performClick();
		settings.findViewById(R.id.tog_as_msg).performClick();
		assertFalse(EuConfig.getConfig(settings).IsRecvNotify());
		assertFalse(EuConfig.getConfig(settings).IsRecvMsg());

		settings.findViewById(R.id.rlayout_s_foucecategroy).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView categories = (ListView) popup.getContentView().findViewById(R.id.list_c_categroy);
		((CheckBox) categories.getAdapter().getView(2, null, categories).findViewById(R.id.imageView_pc_check)).performClick();
		popup.getContentView().findViewById(R.id.btn_c_done).performClick();
		assertEquals("2", EuConfig.getConfig(settings).getDefaultCategroys());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

		// Passing the result back to the main activity makes it reload, so only the Life topic
		// remains on the home tab.
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		settle();
		tabs.getChildAt(0).performClick();
		assertEquals(Arrays.asList("Life topic"), titles((ListView) main.findViewById(R.id.listView_h_topicList)));

		// The first check only shows the no-new-version toast. After the stub's version code is
		// set to 4, the same check opens the market page for the app's package instead.
		settings.findViewById(R.id.rlayout_s_checkupdate).performClick();
		settle();
		assertEquals(settings.getString(R.string.msg_no_new_version), ShadowToast.getTextOfLatestToast());
		forum.setVersionCode(4);
		settings.findViewById(R.id.rlayout_s_checkupdate).performClick();
		settle();
		assertEquals(Uri.parse("market://details?id=com.dalsalix.euask"), shadowOf(settings).getNextStartedActivity().getData());
		settings.findViewById(R.id.rlayout_s_about).performClick();
		assertEquals(AboutActivity.class.getName(), target(shadowOf(settings).getNextStartedActivity()));
		settings.findViewById(R.id.btn_s_back).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionAndOpensItsPages() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The version label is read as shown, "Version 1.2", and each row below opens its own
		// fixed URL.
		assertEquals("Version 1.2", ((TextView) about.findViewById(R.id.text_a_version)).getText().toString());

		about.findViewById(R.id.relativeL_a_homepage).performClick();
		Intent page = shadowOf(about).getNextStartedActivity();
		assertEquals(Uri.parse(EuConst.URL_MOBILEHOME), page.getData());
		about.findViewById(R.id.relativeL_a_facebook).performClick();
		assertEquals(Uri.parse(EuConst.URL_FACEBOOK), shadowOf(about).getNextStartedActivity().getData());
		about.findViewById(R.id.relativeL_a_twitter).performClick();
		assertEquals(Uri.parse(EuConst.URL_TWITTER), shadowOf(about).getNextStartedActivity().getData());
		// The caption text works as the back control and finishes the activity.
		about.findViewById(R.id.text_about_caption).performClick();
		assertTrue(about.isFinishing());
	}
}
