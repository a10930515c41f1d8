/*
 * Drives the home screen of the main activity against the forum stub. It covers topic paging,
 * pull-to-refresh, opening a topic, filtering by category, search and the discover tab. Each test
 * signs up a user, posts topics with the test case's helpers and starts the main activity. It then
 * reads the list titles after settle has let the loads finish, so the order in which topics are
 * posted sets the order that is asserted.
 */
package com.dalsalix.euask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalsalix.views.EuaskTabHost;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends EuaskTestCase {
	@Test
	public void pagesRefreshesAndOpensATopic() throws Exception {
		String token = signUp("pager");
		// 31 topics is one more than the first page of 30 asserted below. That leaves exactly one
		// topic for the second page, after which the footer shows the no-more text.
		for (int i = 1; i <= 31; i++) addTopic(token, "Topic " + i, 1, "0");
		EuMainActivity main = startMain();
		ListView list = (ListView) main.findViewById(R.id.listView_h_topicList);
		assertEquals(30, titles(list).size());
		// The list is newest first: Topic 31, posted last, is at the top.
		assertEquals("Topic 31", titles(list).get(0));

		TopicListAdapter adapter = (TopicListAdapter) list.getAdapter();
		// This reports a scroll showing rows 20 to 29 of 31 rows. The asserts after settle show
		// that it makes the adapter fetch the next page, which holds only Topic 1.
		adapter.onScroll(list, 20, 10, 31);
		settle();
		assertEquals(31, titles(list).size());
		assertEquals("Topic 1", titles(list).get(30));
		assertEquals(main.getString(R.string.msg_nomore), footer(list));

		addTopic(token, "Topic 32", 1, "0");
		// SwipeRefreshLayout keeps its refresh listener in the private field mListener. Reading it
		// by reflection lets the test fire the refresh that a pull gesture would.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.srl_h_refresh))).onRefresh();
		settle();
		assertEquals("Topic 32", titles(list).get(0));
		// A refresh replaces the list with one page of 30 rows, and the newly posted Topic 32 is
		// on top.
		assertEquals(30, titles(list).size());

		// After the refresh, row 1 is Topic 31, so its id 31 shows up in the show-topic URL and
		// its title becomes the caption.
		View row = adapter.getView(1, null, list);
		list.performItemClick(row, 1, 1);
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), target(web));
		assertEquals("http://www.qaforum.example/show-topic?id=31", web.getStringExtra(WebActivity.URL));
		assertEquals("Topic 31", web.getStringExtra(WebActivity.CAPTION));
	}

	@Test
	public void categoryRowFiltersTheList() throws Exception {
		String token = signUp("filter");
		addTopic(token, "Tech question", 1, "0");
		addTopic(token, "Life question", 2, "0");
		EuMainActivity main = startMain();

		// The popup has 4 entries. Position 2 is the category with id 2, which "Life question" was
		// posted under, so only that topic stays.
		main.findViewById(R.id.textView_h_categroys).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView categories = (ListView) popup.getContentView().findViewById(R.id.list_c_categroy);
		assertEquals(4, categories.getAdapter().getCount());
		categories.performItemClick(null, 2, 2);
		settle();

		ListView list = (ListView) main.findViewById(R.id.listView_h_topicList);
		assertEquals(Arrays.asList("Life question"), titles(list));
	}

	@Test
	public void searchBoxOpensSearchWithItsMatches() throws Exception {
		String token = signUp("seeker");
		addTopic(token, "How do rockets fly", 1, "0");
		addTopic(token, "Best pizza dough", 2, "0");
		EuMainActivity main = startMain();
		EditText box = (EditText) main.findViewById(R.id.edit_h_search);

		// With the box empty, the search action starts no activity.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertNull(shadowOf(main).getNextStartedActivity());

		// Upper-case "ROCKET" finds "How do rockets fly", so the match ignores case and matches
		// part of a word.
		box.setText("ROCKET");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), target(intent));
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		settle();
		ListView results = (ListView) search.findViewById(R.id.listView_s_result);
		assertEquals(Arrays.asList("How do rockets fly"), titles(results));

		// A new search typed inside SearchActivity refills the same result list in place.
		EditText key = (EditText) search.findViewById(R.id.edit_search_key);
		key.setText("pizza");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		assertEquals(Arrays.asList("Best pizza dough"), titles(results));
	}

	@Test
	public void discoverListsOnlyUnansweredTopics() throws Exception {
		String token = signUp("finder");
		addTopic(token, "Answered one", 1, "0");
		addTopic(token, "Open one", 1, "0");
		// The comment goes on topic 1, the first one posted, so only "Open one" is left
		// unanswered.
		call("POST", "/api/v1/add-comment", "token", token, "topic_id", "1", "comment_content", "Done");
		EuMainActivity main = startMain();

		EuaskTabHost tabs = (EuaskTabHost) main.findViewById(R.id.euaskTabHost1);
		// The child at index 1 is the discover tab, whose list is read below.
		tabs.getChildAt(1).performClick();
		settle();

		ListView list = (ListView) main.findViewById(R.id.listView_d_topicList);
		assertEquals(Arrays.asList("Open one"), titles(list));
	}
}
