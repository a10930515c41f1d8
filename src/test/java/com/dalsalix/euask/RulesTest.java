package com.dalsalix.euask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dalsalix.compont.HttpData;
import com.dalsalix.controls.EuaskWebView;
import com.dalsalix.things.EuDataBase;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: paging states, category selection, config, read marks, URLs. */
public class RulesTest extends EuaskTestCase {
	@Test
	public void failedPageShowsRetryFooterAndCanceledLoadAddsNothing() throws Exception {
		addTopic(signUp("lister"), "Only topic", 1, "0");
		String server = System.getProperty(HttpData.SERVER);
		System.setProperty(HttpData.SERVER, "http://127.0.0.1:1");
		EuMainActivity main = startMain();
		ListView list = (ListView) main.findViewById(R.id.listView_h_topicList);
		assertEquals(main.getString(R.string.msg_loadingerror), footer(list));

		System.setProperty(HttpData.SERVER, server);
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		settle();
		assertEquals(Arrays.asList("Only topic"), titles(list));

		TopicListAdapter adapter = (TopicListAdapter) list.getAdapter();
		synchronized (forum) { // the stub answers no request while its lock is held
			adapter.LoadData();
			adapter.LoadData();
		}
		settle();
		assertEquals(0, titles(list).size());
		assertFalse(adapter.isLoading());
	}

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

		Categorys.CategoryListAdapter multi = Categorys.createListAdapter(app, 3, true);
		multi.setSeletedId("0");
		assertEquals(new HashSet<String>(Arrays.asList("all")), select(multi, parent));
		assertEquals(new HashSet<String>(Arrays.asList("Technology", "Study")), select(multi, parent, 1, 3));
		assertEquals(new HashSet<String>(Arrays.asList("all")), select(multi, parent, 0));
		multi.setSeletedId("2,3");
		assertEquals(new HashSet<String>(Arrays.asList("Life", "Study")), select(multi, parent));

		Categorys.CategoryListAdapter single = Categorys.createListAdapter(app, 1, false);
		assertEquals(new HashSet<String>(Arrays.asList("Study")), select(single, parent, 0, 2));
	}

	@Test
	public void configFirstRunSaveAndReload() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		EuConfig config = EuConfig.getConfig(app);
		assertTrue(config.IsFirstrun());
		assertTrue(config.IsRecvMsg() && config.IsRecvNotify());
		config.setToken("abc");
		config.setRecvNotify(false);
		config.setDefualtCategroys("1,2");
		assertTrue(config.save());

		resetSingletons();
		config = EuConfig.getConfig(app);
		assertFalse(config.IsFirstrun());
		assertTrue(config.IsLogined());
		assertFalse(config.IsRecvNotify());
		assertEquals("1,2", config.getDefaultCategroys());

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
		db.addReaded(5);
		db.getDb().execSQL("insert into R_Topic(topicid, rDate) values(?, date('now', '-4 day'))", new Object[] { 9 });
		assertTrue(db.IsTopicReaded(5) && db.IsTopicReaded(9));
		assertFalse(db.IsTopicReaded(6));
		assertFalse(db.IsMsgReaded(5));

		RuntimeEnvironment.getApplication().onCreate();
		assertTrue(db.IsTopicReaded(5));
		assertFalse(db.IsTopicReaded(9));
	}

	@Test
	public void urlActionAndToken() throws Exception {
		assertEquals("show-topic", EuaskWebView.getUrAction("http://www.qaforum.example/show-topic?id=3&x=1"));
		assertEquals("user", EuaskWebView.getUrAction("http://www.qaforum.example/a/user&tab=2"));
		assertEquals("home", EuaskWebView.getUrAction("http://www.qaforum.example/home"));
		assertNull(EuaskWebView.getUrAction(null));

		logIn("tokened");
		String token = EuConfig.getConfig(RuntimeEnvironment.getApplication()).getToken();
		WebActivity page = Robolectric.buildActivity(WebActivity.class, new android.content.Intent()
				.putExtra(WebActivity.URL, "http://www.qaforum.example/home")).setup().get();
		EuaskWebView web = (EuaskWebView) page.findViewById(R.id.webView_w_view);
		assertEquals("http://www.qaforum.example/home?token=" + token, org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
	}
}
