/*
 * Runs LoginActivity in sign-up, sign-in and forgot-password modes, chosen by the MTYPE extra that
 * open passes in. Each test fills fields with type, clicks the privacy and terms boxes and presses
 * the login button. After settle it checks the saved config, the fetched user, the latest toast
 * and whether the activity is finishing.
 */
package com.dalsalix.euask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends EuaskTestCase {
	/**
	 * Builds the activity through its full lifecycle in the given mode, the way the splash buttons
	 * launch it.
	 */
	private LoginActivity open(int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra(LoginActivity.MTYPE, type);
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	@Test
	public void signUpSignsInAndFetchesTheUser() throws Exception {
		LoginActivity login = open(LoginActivity.SIGN_UP);
		// The terms link opens WebActivity on the terms URL, whatever the fields hold.
		login.findViewById(R.id.text_l_terms).performClick();
		assertEquals(EuConst.URL_Terms, shadowOf(login).getNextStartedActivity().getStringExtra(WebActivity.URL));
		type(login, R.id.edit_login_email, "newbie@mail.example");
		type(login, R.id.edit_username, "newbie");
		type(login, R.id.edit_password, "secret");
		login.findViewById(R.id.checkBox_l_priv).performClick();
		login.findViewById(R.id.checkBox_l_term).performClick();
		login.findViewById(R.id.btn_login).performClick();
		settle();

		assertTrue(EuConfig.getConfig(login).IsLogined());
		assertEquals("newbie", EuUser.UserInfo.getUserName());
		// A successful sign-up returns RESULT_OK to its caller and closes.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
	}

	@Test
	public void emptyFieldAndServerErrorsAreShown() throws Exception {
		signUp("known");
		LoginActivity login = open(LoginActivity.SIGN_UP);
		// The password is left empty, so the input-password toast appears. The direct signin call
		// that follows shows that no account named quiet was created.
		type(login, R.id.edit_login_email, "quiet@mail.example");
		type(login, R.id.edit_username, "quiet");
		login.findViewById(R.id.checkBox_l_priv).performClick();
		login.findViewById(R.id.checkBox_l_term).performClick();
		login.findViewById(R.id.btn_login).performClick();
		settle();
		assertEquals(login.getString(R.string.msg_inputpassword), ShadowToast.getTextOfLatestToast());
		assertEquals("unknown user", call("POST", "/api/v1/signin", "email_or_username", "quiet", "password", "x").getString("err"));

		// Unchecking the terms box and switching mode with the register text still leaves the
		// login button enabled.
		login.findViewById(R.id.checkBox_l_term).performClick(); // one box left checked
		login.findViewById(R.id.textView_register).performClick();
		assertTrue(login.findViewById(R.id.btn_login).isEnabled());
		// "known" was signed up at the start, so the wrong password reaches the server and its
		// error text becomes the toast word for word.
		type(login, R.id.edit_username, "known");
		type(login, R.id.edit_password, "wrong");
		login.findViewById(R.id.btn_login).performClick();
		settle();
		assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
		assertFalse(EuConfig.getConfig(login).IsLogined());
		// A failed sign-in leaves the user logged out and the activity open; only the back button
		// closes it.
		assertFalse(login.isFinishing());
		login.findViewById(R.id.btn_l_back).performClick();
		assertTrue(login.isFinishing());
	}

	@Test
	public void forgotShowsTheServerText() throws Exception {
		signUp("forgetful");
		LoginActivity login = open(LoginActivity.SIGN_IN);
		login.findViewById(R.id.textView_forgot).performClick();
		// Forgot mode hides the password row, so only the email and username are filled.
		assertEquals(View.GONE, login.findViewById(R.id.layout_l_password).getVisibility());
		type(login, R.id.edit_login_email, "forgetful@mail.example");
		type(login, R.id.edit_username, "forgetful");
		login.findViewById(R.id.btn_login).performClick();
		settle();

		// The toast shows the server's reply text, and the activity closes after it.
		assertEquals("A mail to reset your password has been sent to forgetful@mail.example", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
	}
}
