/*
 * Robolectric tests for asking a question, attaching an uploaded picture and posting an answer,
 * all against the stub server from EuaskTestCase. Each test signs up a fresh user, drives the
 * screens by clicks and typed text, and calls settle so the app's requests and their main-thread
 * results finish. It then checks what the stub stored through call. A small content provider
 * answers gallery picks with a real file path.
 */
package com.dalsalix.euask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

public class AskAnswerTest extends EuaskTestCase {
	/** Stands in for the gallery: answers a picture's Uri with the path of a real file. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so the test can change the answer between picks; null makes query return an empty
		 * cursor.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has only the MediaStore DATA column, with one row when path is set.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			if (path != null) cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void askPostsTheTopicAndHomeOpensIt() throws Exception {
		logIn("asker");
		EuMainActivity main = startMain();
		// The intent captured here is used both to build AskActivity and later to hand its result
		// back to the main screen.
		main.findViewById(R.id.btn_h_ask).performClick();
		Intent askIntent = shadowOf(main).getNextStartedActivity();
		AskActivity ask = Robolectric.buildActivity(AskActivity.class, askIntent).setup().get();
		ViewPager pager = (ViewPager) ask.findViewById(R.id.viewpager_a_1);

		// Next with an empty title shows a toast and leaves the pager on page 0.
		ask.findViewById(R.id.TextView_a1_next).performClick();
		assertEquals(ask.getString(R.string.msg_input_title), ShadowToast.getTextOfLatestToast());
		assertEquals(0, pager.getCurrentItem());

		type(ask, R.id.edit_a1_title, "Why is the sky blue");
		settle();
		ask.findViewById(R.id.TextView_a1_next).performClick();
		type(ask, R.id.edit_ci_content, "Seriously, why?");
		type(ask, R.id.edit_ci_reward, "5");
		ask.findViewById(R.id.TextView_a2_next).performClick();
		// Two Next clicks have moved the pager to page 2, the category page.
		assertEquals(2, pager.getCurrentItem());
		ListView categories = (ListView) ask.findViewById(R.id.listView_a3_category);
		// Clicking position 1 is expected to choose the category whose id is 2, as checked on the
		// stored topic below.
		categories.performItemClick(null, 1, 1);
		ask.findViewById(R.id.TextView_a3_submit).performClick();
		settle();

		assertTrue(ask.isFinishing());
		// The new topic is listed under waiting-for-payment for user 1, the only user signed up on
		// this test's fresh stub.
		JSONObject held = call("GET", "/api/v1/topics", "type", "waiting-for-payment", "user_id", "1").getJSONArray("topics").getJSONObject(0);
		assertEquals("Why is the sky blue", held.getString("topic_title"));
		assertEquals(2, held.getInt("category_id"));

		// Feeding Ask's result back to the main screen makes it open a web page at the topic's URL
		// and put the topic first in the home list.
		shadowOf(main).receiveResult(askIntent, Activity.RESULT_OK, shadowOf(ask).getResultIntent());
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(held.getString("topic_url"), web.getStringExtra(WebActivity.URL));
		assertEquals("Why is the sky blue", titles((ListView) main.findViewById(R.id.listView_h_topicList)).get(0));
	}

	@Test
	public void askSubmitsWithoutLoadedCategories() throws Exception {
		// AskActivity is built directly, so the main screen never loads categories and no category
		// is clicked before submitting.
		logIn("restored");
		AskActivity ask = Robolectric.buildActivity(AskActivity.class).setup().get(); // reopened with no launcher screen
		type(ask, R.id.edit_a1_title, "No category");
		ask.findViewById(R.id.TextView_a1_next).performClick();
		type(ask, R.id.edit_ci_content, "Posted anyway");
		ask.findViewById(R.id.TextView_a2_next).performClick();
		ask.findViewById(R.id.TextView_a3_submit).performClick();
		settle();

		assertTrue(ask.isFinishing());
		// RETURN_OBJ holds the new topic as a JSON string.
		assertEquals("No category", new JSONObject(shadowOf(ask).getResultIntent().getStringExtra(AskActivity.RETURN_OBJ)).getString("topic_title"));
	}

	@Test
	public void uploadedPictureMarkEndsTheAnswer() throws Exception {
		logIn("painter");
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// The file only needs to exist for the upload; its bytes begin with the PNG signature
			// but are not a complete image.
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		}
		Gallery.path = picture.getPath();
		ShadowContentResolver.registerProviderInternal("gallery", new Gallery());

		AnswerActivity answer = Robolectric.buildActivity(AnswerActivity.class).setup().get();
		answer.findViewById(R.id.btn_ci_uploadimg).performClick();
		Intent uploadIntent = shadowOf(answer).getNextStartedActivity();
		UploadPicActivity upload = Robolectric.buildActivity(UploadPicActivity.class, uploadIntent).setup().get();
		upload.findViewById(R.id.btn_up_selphoto).performClick();
		Intent pick = shadowOf(upload).getNextStartedActivity();
		// Delivers a picked URI as the gallery would, which starts the upload.
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
		settle();

		assertTrue(upload.isFinishing());
		String mark = shadowOf(upload).getResultIntent().getStringExtra(UploadPicActivity.PHOTO_MARK);
		// The returned mark wraps the uploaded file's URL, which the stub assigns, in [img] tags.
		assertEquals("[img]http://www.qaforum.example/uploads/1.png[/img]", mark);
		shadowOf(answer).receiveResult(uploadIntent, Activity.RESULT_OK, shadowOf(upload).getResultIntent());
		// AnswerActivity appends the mark to the end of the content it already holds.
		assertTrue(((EditText) answer.findViewById(R.id.edit_ci_content)).getText().toString().endsWith(mark));

		// A bad token makes the stub refuse the next upload.
		EuConfig.getConfig(answer).setToken("expired");
		upload = Robolectric.buildActivity(UploadPicActivity.class, uploadIntent).setup().get();
		Gallery.path = null; // the gallery has no row for the picked one
		upload.findViewById(R.id.btn_up_selphoto).performClick();
		// A pick that resolves to no path must not crash and leaves the screen open for another
		// pick.
		shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/2")));
		Gallery.path = picture.getPath();
		upload.findViewById(R.id.btn_up_selphoto).performClick();
		shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
		settle();
		// The toast comes from the second pick's upload, which the stub answered with invalid
		// token, and the screen stays open.
		assertEquals("invalid token", ShadowToast.getTextOfLatestToast());
		assertFalse(upload.isFinishing());
	}

	@Test
	public void answerPostsTheCommentAndReturnsItEscaped() throws Exception {
		String token = logIn("helper");
		// Creates topic 1 in category 1 with reward "0" so the answer has something to comment on.
		addTopic(token, "Need help", 1, "0");
		// The user extra prefills the content with the name being answered.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerActivity.class)
				.putExtra("topicid", 1).putExtra("user", "@asker ");
		AnswerActivity answer = Robolectric.buildActivity(AnswerActivity.class, intent).setup().get();
		EditText content = (EditText) answer.findViewById(R.id.edit_ci_content);
		assertEquals("@asker ", content.getText().toString());

		// Quotes and a backslash check that the content survives both form encoding and the
		// escaping of the result.
		content.append("say \"hi\" \\o/");
		answer.findViewById(R.id.TextView_answer_submit).performClick();
		settle();

		assertTrue(answer.isFinishing());
		assertEquals(1, call("GET", "/api/v1/topics").getJSONArray("topics").getJSONObject(0).getInt("topic_comment_count"));
		String ret = shadowOf(answer).getResultIntent().getStringExtra(AnswerActivity.COMMENT_RET);
		// The result is JSON-string-escaped; wrapping it in quotes and reading it with JSONTokener
		// undoes that, e.g. \" becomes ", before the page is parsed as an object.
		String page = (String) new JSONTokener("\"" + ret + "\"").nextValue();
		assertEquals("@asker say \"hi\" \\o/", new JSONObject(page).getJSONObject("comment").getString("comment_content"));

		// putExtra changes the same intent, so this run targets topic 99, which the stub does not
		// have.
		answer = Robolectric.buildActivity(AnswerActivity.class, intent.putExtra("topicid", 99)).setup().get();
		answer.findViewById(R.id.TextView_answer_submit).performClick();
		settle();
		// The stub's error text is shown as a toast and the screen stays open for another try.
		assertEquals("unknown topic", ShadowToast.getTextOfLatestToast());
		assertFalse(answer.isFinishing());
	}
}
