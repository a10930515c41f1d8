/*
 * Opens the splash activity and checks that its pager has 3 pages and that the last page shows the
 * gift panel and text. It also checks that the two buttons start LoginActivity through the MTYPE
 * extra, in sign-in and sign-up mode.
 */
package com.dalsalix.euask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends EuaskTestCase {
	@Test
	public void threePagesGiftTextAndLoginModes() throws Exception {
		SpashActivity splash = Robolectric.buildActivity(SpashActivity.class).setup().get();
		settle();

		ViewPager pager = (ViewPager) splash.findViewById(R.id.viewpager_f_1);
		assertEquals(3, pager.getAdapter().getCount());
		// Moving to the last page, index 2, makes the gift panel visible.
		pager.setCurrentItem(2);
		settle();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.pnl_f_activ).getVisibility());
		assertEquals("Sign up now and get 100 points as a gift!",
				((TextView) splash.findViewById(R.id.text_f_adv)).getText().toString());

		// The login button starts sign-in mode and the register button starts sign-up mode, both
		// in LoginActivity.
		splash.findViewById(R.id.btn_f_login).performClick();
		Intent login = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), target(login));
		assertEquals(LoginActivity.SIGN_IN, login.getIntExtra(LoginActivity.MTYPE, -1));
		splash.findViewById(R.id.btn_f_register).performClick();
		assertEquals(LoginActivity.SIGN_UP, shadowOf(splash).getNextStartedActivity().getIntExtra(LoginActivity.MTYPE, -1));
	}
}
