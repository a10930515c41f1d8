/*
 * Each test sets up one state and reads it back through the public methods. For the network cases,
 * the HttpData.SERVER system property is switched between the forum stub, a refused port and a
 * socket that never answers. The lock on the forum stub holds picture replies back.
 * resetSingletons forces the config to be read from disk again. An insert straight into the
 * database and a call to Application.onCreate produce the read-mark clearing.
 */
package com.dalsalix.euask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalsalix.compont.HttpData;
import com.dalsalix.controls.EuaskWebView;
import com.dalsalix.things.EuDataBase;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: paging states, category selection, config, read marks, URLs. */
public class RulesTest extends EuaskTestCase {
	@Test
	public void failedPageShowsRetryFooterAndANewLoadReplacesTheRunningOne() throws Exception {
		addTopic(signUp("lister"), "Only topic", 1, "0");
		String server = System.getProperty(HttpData.SERVER);
		// Port 1 on the loopback address refuses connections, so the first page load fails and the
		// footer shows the loading-error text.
		System.setProperty(HttpData.SERVER, "http://127.0.0.1:1");
		EuMainActivity main = startMain();
		ListView list = (ListView) main.findViewById(R.id.listView_h_topicList);
		assertEquals(main.getString(R.string.msg_loadingerror), footer(list));

		System.setProperty(HttpData.SERVER, server);
		// The last adapter row is the footer. Clicking it retries, now that the stub server is set
		// again.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		settle();
		assertEquals(Arrays.asList("Only topic"), titles(list));

		TopicListAdapter adapter = (TopicListAdapter) list.getAdapter();
		// A socket on a free port that accepts connections but never replies keeps the first load
		// waiting.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty(HttpData.SERVER, "http://127.0.0.1:" + silent.getLocalPort());
			adapter.LoadData();
			// accept returns once the first load has connected. The second LoadData therefore
			// starts while the first one is still in flight.
			Socket first = silent.accept(); // the first load waits for a reply that comes last
			System.setProperty(HttpData.SERVER, server);
			adapter.LoadData();
			// Waits up to 500 rounds of 10 ms, about 5 seconds, idling the main looper each round,
			// until the second load fills the list.
			for (int wait = 0; wait < 500 && titles(list).isEmpty(); wait++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Closing the socket ends the first load only after the second has filled the list.
			// The asserts show that this late end leaves the rows and the no-more footer as they
			// were, and the adapter not loading.
			first.close();
		}
		settle();
		assertEquals(Arrays.asList("Only topic"), titles(list));
		assertEquals(main.getString(R.string.msg_nomore), footer(list));
		assertFalse(adapter.isLoading());
	}

	@Test
	public void recycledRowShowsItsOwnAuthorsPicture() throws Exception {
		addTopic(signUp("bob"), "Bob's topic", 1, "0");
		String ann = signUp("ann");
		for (int i = 0; i < 9; i++) addTopic(ann, "Ann's topic", 1, "0");
		// Ann's nine topics are posted after Bob's, so Bob's topic is position 9, the last one.
		EuMainActivity main = startMain(); // Bob's row, the last, is off screen: his picture is not fetched
		ListView list = (ListView) main.findViewById(R.id.listView_h_topicList);
		View row = list.getChildAt(0);
		ImageView logo = (ImageView) row.findViewById(R.id.imageView_u_logo1);
		Bitmap annPicture;
		// The same row is bound to Bob at position 9 and then to Ann at 0 before any picture
		// request can be answered, so both fetches are pending at once.
		synchronized (forum) { // the stub answers no request while its lock is held
			list.getAdapter().getView(9, row, list);
			list.getAdapter().getView(0, row, list);
			annPicture = ((BitmapDrawable) logo.getDrawable()).getBitmap();
		}
		settle();
		// Once the held replies arrive, the row still shows the bitmap set for Ann, so Bob's later
		// picture did not land on the reused row.
		assertSame(annPicture, ((BitmapDrawable) logo.getDrawable()).getBitmap());
	}

	/**
	 * Checks the box on a fresh view for each given position, then returns the names that the
	 * adapter reports as selected.
	 */
	private static Set<String> select(Categorys.CategoryListAdapter adapter, ListView parent, int... positions) {
		for (int pos : positions) {
			((CheckBox) adapter.getView(pos, null, parent).findViewById(R.id.imageView_pc_check)).setChecked(true);
		}
		Set<String> names = new HashSet<String>();
		for (Categorys.CategoryItem item : adapter.getSelected()) names.add(item.name);
		return names;
	}

	@Test
	public void categorySelectionRules() throws Exception {
		Categorys.LoadCategroys();
		settle();
		Application app = RuntimeEnvironment.getApplication();
		ListView parent = new ListView(app);

		// In multi mode, "all" at position 0 and the named categories exclude each other. Id "0"
		// selects all. Checking 1 and 3 gives Technology and Study and drops all. Checking 0 again
		// goes back to all alone.
		Categorys.CategoryListAdapter multi = Categorys.createListAdapter(app, 3, true);
		multi.setSelectedId("0");
		assertEquals(new HashSet<String>(Arrays.asList("all")), select(multi, parent));
		assertEquals(new HashSet<String>(Arrays.asList("Technology", "Study")), select(multi, parent, 1, 3));
		assertEquals(new HashSet<String>(Arrays.asList("all")), select(multi, parent, 0));
		// A comma-separated id list selects several categories at once: "2,3" gives Life and
		// Study.
		multi.setSelectedId("2,3");
		assertEquals(new HashSet<String>(Arrays.asList("Life", "Study")), select(multi, parent));

		Categorys.CategoryListAdapter single = Categorys.createListAdapter(app, 1, false);
		// In single mode, checking 0 and then 2 keeps only the last one. Here position 2 is Study,
		// while the multi adapter above has Study at 3.
		assertEquals(new HashSet<String>(Arrays.asList("Study")), select(single, parent, 0, 2));
	}

	@Test
	public void configFirstRunSaveAndReload() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		EuConfig config = EuConfig.getConfig(app);
		// A new config reports a first run, with both message and notification receiving switched
		// on.
		assertTrue(config.IsFirstrun());
		assertTrue(config.IsRecvMsg() && config.IsRecvNotify());
		config.setToken("abc");
		config.setRecvNotify(false);
		config.setDefaultCategroys("1,2");
		assertTrue(config.save());

		// resetSingletons drops the cached config, so the next getConfig reads assist.cfg that
		// save just wrote.
		resetSingletons();
		config = EuConfig.getConfig(app);
		assertFalse(config.IsFirstrun());
		assertTrue(config.IsLogined());
		assertFalse(config.IsRecvNotify());
		assertEquals("1,2", config.getDefaultCategroys());

		// A config file that is not JSON falls back to first-run defaults: logged out, with
		// default category "0".
		try (FileWriter out = new FileWriter(new File(app.getFilesDir(), "assist.cfg"))) {
			out.write("not json");
		}
		resetSingletons();
		assertTrue(EuConfig.getConfig(app).IsFirstrun());
		assertFalse(EuConfig.getConfig(app).IsLogined());
		assertEquals("0", EuConfig.getConfig(app).getDefaultCategroys());
	}

	@Test
	public void readMarksAndTheirThreeDayClearing() throws Exception {
		EuDataBase db = EuDataBase.getDb(RuntimeEnvironment.getApplication());
		db.addReaded(5);
		// Adding the same topic twice must not fail or change the result.
		db.addReaded(5);
		// Topic 9 is inserted directly with a date four days back, older than three days, which
		// addReaded cannot produce.
		db.getDb().execSQL("insert into R_Topic(topicid, rDate) values(?, date('now', '-4 day'))", new Object[] { 9 });
		assertTrue(db.IsTopicReaded(5) && db.IsTopicReaded(9));
		assertFalse(db.IsTopicReaded(6));
		// Message read marks are kept apart from topic read marks: topic 5 being read does not
		// make message 5 read.
		assertFalse(db.IsMsgReaded(5));

		// Application.onCreate clears marks older than three days: today's 5 stays and 9 is
		// removed.
		RuntimeEnvironment.getApplication().onCreate();
		assertTrue(db.IsTopicReaded(5));
		assertFalse(db.IsTopicReaded(9));
	}

	@Test
	public void urlActionAndToken() throws Exception {
		// The action is the last path segment, cut at "?" or "&": "/show-topic?id=3&x=1" gives
		// show-topic and "/a/user&tab=2" gives user.
		assertEquals("show-topic", EuaskWebView.getUrlAction("http://www.qaforum.example/show-topic?id=3&x=1"));
		assertEquals("user", EuaskWebView.getUrlAction("http://www.qaforum.example/a/user&tab=2"));
		assertEquals("home", EuaskWebView.getUrlAction("http://www.qaforum.example/home"));
		assertNull(EuaskWebView.getUrlAction(null));

		logIn("tokened");
		String token = EuConfig.getConfig(RuntimeEnvironment.getApplication()).getToken();
		WebActivity page = Robolectric.buildActivity(WebActivity.class, new android.content.Intent()
				.putExtra(WebActivity.URL, "http://www.qaforum.example/home")).setup().get();
		EuaskWebView web = (EuaskWebView) page.findViewById(R.id.webView_w_view);
		// Once a token is saved, the web view loads the given URL with "?token=" and the token
		// appended.
		assertEquals("http://www.qaforum.example/home?token=" + token, shadowOf(web).getLastLoadedUrl());
	}
}
