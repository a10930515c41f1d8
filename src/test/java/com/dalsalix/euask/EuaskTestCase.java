package com.dalsalix.euask;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsalix.compont.HttpData;
import com.dalsalix.things.EuDataBase;

import forum.ForumServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stub forum server for each test and points the app at it; waits for the app's
 * requests; resets the app's singletons after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EuaskTestCase {
	protected ForumServer forum;

	@Before
	public void startForum() throws Exception {
		forum = ForumServer.start(0);
		System.setProperty(HttpData.SERVER, "http://127.0.0.1:" + forum.getPort());
	}

	@After
	public void resetApp() throws Exception {
		settle();
		forum.stop();
		resetSingletons();
	}

	/** Forgets the app's singletons, as a new process would. */
	protected static void resetSingletons() throws Exception {
		for (Object[] f : new Object[][] { { EuConfig.class, "Config" }, { EuDataBase.class, "eudb" }, { Categorys.class, "_cate" } }) {
			java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		java.lang.reflect.Field pictures = TopicListAdapter.class.getDeclaredField("mUserLogo");
		pictures.setAccessible(true);
		((java.util.Map<?, ?>) pictures.get(null)).clear();
		EuUser.UserInfo = null;
		EuMainActivity.MainActivity = null;
	}

	/** Waits for every request thread and runs what they posted to the main thread. */
	public static void settle() throws InterruptedException {
		for (int round = 0; round < 50; round++) {
			boolean running = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t instanceof HttpData.DownloadThread) {
					t.join(10000);
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				running |= t instanceof HttpData.DownloadThread;
			}
			if (!running && shadowOf(Looper.getMainLooper()).isIdle()) return;
		}
	}

	/** Calls the stub directly, with the fields form-encoded (POST) or in the query (GET). */
	protected JSONObject call(String method, String path, String... fields) throws Exception {
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			query.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		boolean post = method.equals("POST");
		URL url = new URL("http://127.0.0.1:" + forum.getPort() + path + (post ? "" : "?" + query));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod(method);
		if (post) {
			conn.setDoOutput(true);
			conn.getOutputStream().write(query.toString().getBytes("UTF-8"));
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		return new JSONObject(body.toString("UTF-8"));
	}

	/** Signs a new user up on the stub and returns a token for it. */
	protected String signUp(String name) throws Exception {
		call("POST", "/api/v1/signup", "username", name, "password", "pw-" + name, "email", name + "@mail.example");
		return call("POST", "/api/v1/signin", "email_or_username", name, "password", "pw-" + name).getString("accessToken");
	}

	/** Signs a new user up and saves its token as the app's login. */
	protected String logIn(String name) throws Exception {
		String token = signUp(name);
		EuConfig.getConfig(RuntimeEnvironment.getApplication()).setToken(token);
		return token;
	}

	/** Starts the launcher screen as the app does, after its first run. */
	protected EuMainActivity startMain() throws Exception {
		EuConfig.getConfig(RuntimeEnvironment.getApplication()).save();
		EuMainActivity main = Robolectric.buildActivity(EuMainActivity.class).setup().get();
		settle();
		return main;
	}

	/** The topic titles a list shows, without its footer. */
	protected static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item != null) titles.add(((JSONObject) item).optString("topic_title"));
		}
		return titles;
	}

	/** The text of a topic list's footer. */
	protected static String footer(ListView list) {
		View v = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		return ((TextView) v.findViewById(R.id.text_tl_msg)).getText().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The activity class that an intent starts. */
	protected static String target(Intent intent) {
		return intent.getComponent().getClassName();
	}

	protected JSONObject addTopic(String token, String title, int category, String reward) throws Exception {
		return call("POST", "/api/v1/add-topic", "token", token, "title", title, "content", "About " + title,
				"category_id", String.valueOf(category), "point", "0", "reward", reward).getJSONObject("topic");
	}
}
